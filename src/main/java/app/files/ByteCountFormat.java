package app.files;

import java.util.Locale;

/**
 * Locale-dependent formatting and region tests.
 */
public abstract class ByteCountFormat {
    /** The cloud build serves users in China, found by the locale's country. */
    public static boolean isCloudBuild() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /** Languages written without spaces between words. */
    public static boolean needsSpacing() {
        String lang = Locale.getDefault().getLanguage();
        return "zh".equals(lang) || "ja".equals(lang) || "ko".equals(lang);
    }
}
