/*
 * Static guards that throw NullPointerException, with the given name in the message, when a value
 * is null. The class also has an equality test that tolerates null.
 */
package checks;

/**
 * Null checks that name what they test: the name comes first, the value second, and a null value
 * throws with that name in the message.
 */
public final class NullChecks {
    private NullChecks() {
    }

    public static void checkNotNullParameter(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /**
     * The message differs from checkNotNullParameter's: the name comes first and is followed by
     * "must not be null".
     */
    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    public static void checkNotNullExpressionValue(String expression, Object value) {
        // Reuses checkNotNull, so the expression text stands where a parameter name would.
        checkNotNull(expression, value);
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal, and null against any non-null value is not. Otherwise first.equals
        // decides, so its own rules apply.
        return first == null ? second == null : first.equals(second);
    }
}
