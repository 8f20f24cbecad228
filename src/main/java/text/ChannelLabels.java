package text;

/**
 * Builds channel and preference labels from two parts.
 */
public final class ChannelLabels {

    /** The text followed by the suffix, e.g. "7" and "SD" give "7SD". */
    public static String withSuffix(String text, String suffix) {
        // Nothing goes between the parts, and a null suffix appends "null".
        return text + suffix;
    }
}
