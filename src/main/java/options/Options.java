package options;

/**
 * The options that a Transformer applies.
 */
public interface Options {
}
