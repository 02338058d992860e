package runtime;

/**
 * The result of a callback that has nothing to return. a is the one instance.
 */
public final class Unit {
    public static final Unit a = new Unit();

    private Unit() {
    }
}
