/*
 * A single-method interface for one-argument callbacks. Both the argument and the result are plain
 * Object, so callers cast.
 */
package functions;

/**
 * A callback of one argument that returns a result.
 */
public interface Callback {
    Object invoke(Object arg);
}
