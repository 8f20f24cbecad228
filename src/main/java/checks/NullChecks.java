package checks;

/**
 * Refuses null values, naming the parameter or expression that held them.
 */
public final class NullChecks {

    /**
     * Any non-null value passes; a null one throws NullPointerException naming the parameter.
     */
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkExpression(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
