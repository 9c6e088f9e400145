package shortcut;

/**
 * Tells shortcut keys ("shortcut://...") from other item keys.
 */
public class ShortcutUtils {
    public static boolean isShortcut(String key) {
        return key != null && key.startsWith("shortcut://");
    }
}
