/*
 * Null-safe text checks; isEmpty counts whitespace as content, while isBlank does not.
 */
package base;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        // Any non-whitespace character ends the scan with false; null, "" and "  " all give true.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
