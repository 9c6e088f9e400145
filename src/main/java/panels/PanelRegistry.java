package panels;

/**
 * The panels the main window can open, by mode number: the key (URL) each opens with.
 */
public class PanelRegistry {
    static final String[] KEYS = {"home://", "bookmark://", "history://", "pic://", "music://", "video://", "workflow://"};

    /** The key of mode, or null for an unknown mode. */
    public static String getKey(int mode) {
        return mode >= 0 && mode < KEYS.length ? KEYS[mode] : null;
    }
}
