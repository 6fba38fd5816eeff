/*
 * Static tests for a null reference, a non-null reference and a false boolean, each a single
 * operator.
 */
package checks;

public class ObjectChecks {
    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isFalse(boolean value) {
        return !value;
    }
}
