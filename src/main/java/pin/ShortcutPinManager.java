package pin;

/** The shortcut entries pinned to the home area. The paths are kept in order, in the preferences "shortcut_pins". */
public class ShortcutPinManager extends PinManager {

    private static ShortcutPinManager instance;

    public static synchronized ShortcutPinManager getInstance() {
        if (instance == null) {
            instance = new ShortcutPinManager();
        }
        return instance;
    }

    private ShortcutPinManager() {
        super("shortcut_pins");
    }
}
