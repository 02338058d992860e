/*
 * A singleton result value. The private constructor leaves INSTANCE as the only Unit, so callers
 * can compare with ==.
 */
package runtime;

/**
 * The result of a callback that has nothing to return. INSTANCE is the one instance.
 */
public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
