/*
 * Returns the text after a string's last dot, or the whole string when it has no dot.
 */
package app.zallerio;

import checks.NullChecks;

public class StringSuffixUtils extends StringUtilsBase {

    public static String substringAfterLastDot(String str) {
        NullChecks.checkParameter(str, "<this>");
        NullChecks.checkParameter(str, "missingDelimiterValue");
        // Searching back from the last index, "a.b.c" gives 3 and so "c". An empty string searches
        // from -1, finds nothing and comes back unchanged.
        int lastIndexOf = str.lastIndexOf('.', str.length() - 1);
        if (lastIndexOf != -1) {
            str = str.substring(lastIndexOf + 1, str.length());
            NullChecks.checkExpression(str, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        }
        return str;
    }
}
