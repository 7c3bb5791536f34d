/*
 * Builds strings from the default locale: the lowercased language alone, or that language and the
 * country joined by a hyphen, such as en-US.
 */
package util.locale;

import java.util.Locale;

public class LocaleUtils {

    public static String getLanguageCountry() {
        // Only the language is lowercased; the country keeps the case getCountry returns.
        return String.format("%s-%s", Locale.getDefault().getLanguage().toLowerCase(), Locale.getDefault().getCountry());
    }

    public static String getLanguage() {
        return String.format("%s", Locale.getDefault().getLanguage().toLowerCase());
    }
}
