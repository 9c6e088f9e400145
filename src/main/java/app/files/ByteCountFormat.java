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

    /** Same test as isCloudBuild: the locale's country is China. */
    public static boolean isChinaRegion() {
        return isCloudBuild();
    }

    /** The exact byte count in the locale's digit groups, e.g. "1,536". */
    public static String formatBytes(long bytes) {
        return String.format(Locale.getDefault(), "%,d", bytes);
    }

    /** A byte count with 1024-based units, e.g. "1.5 MB". */
    public static String formatUnits(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB", "PB", "EB"};
        double v = bytes;
        int u = -1;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.getDefault(), v >= 100 ? "%.0f %s" : "%.1f %s", v, units[u]);
    }
}
