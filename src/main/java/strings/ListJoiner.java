package strings;

/**
 * Joins two list texts with a separator between them.
 */
public final class ListJoiner {

    /** "2,5", "," and "7" give "2,5,7". */
    public static String join(String list, String separator, String item) {
        // A null argument is appended as the text "null" rather than rejected.
        return list + separator + item;
    }
}
