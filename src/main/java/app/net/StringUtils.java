package app.net;

/**
 * String checks shared by the enrollment, configuration and file manager code, and the escaping
 * of values that are written into the device-info and input-device XML.
 */
public final class StringUtils {
    private StringUtils() {}

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** True when the value holds at least one character that is not whitespace. */
    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** A usable id, such as a case folder name: one that has text. */
    public static boolean isValid(String value) {
        return hasText(value);
    }

    /**
     * Escapes a value for XML text or a quoted attribute; null becomes the empty string.
     */
    public static String format(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
