/*
 * Static checks for empty or whitespace-only text plus a null-tolerant replace; none of them throw
 * on null input.
 */
package gr.mivilin.extras;

/**
 * Null-safe string checks, with the meaning of Apache Commons Lang's StringUtils.
 */
public class StringUtils {

    /**
     * true for null and "".
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * true for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(CharSequence cs) {
        if (isEmpty(cs)) {
            return true;
        }
        // Character.isWhitespace decides, so tabs and line breaks count as blank but a
        // non-breaking space does not.
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * Replaces every occurrence of searchString. The text comes back unchanged when any argument
     * is null or searchString is empty.
     */
    public static String replace(String text, String searchString, String replacement) {
        // With an empty searchString, String.replace would put replacement between every character
        // ("abc" becomes "xaxbxcx"), so that case returns text untouched.
        if (isEmpty(text) || isEmpty(searchString) || replacement == null) {
            return text;
        }
        // Replaces literally, not as a regular expression; for example replace("a-b-c", "-", "+")
        // gives "a+b+c".
        return text.replace(searchString, replacement);
    }
}
