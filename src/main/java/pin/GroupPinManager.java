package pin;

/** The bookmark and scan groups pinned to the home area. The paths are kept in order, in the preferences "group_pins". */
public class GroupPinManager extends PinManager {

    private static GroupPinManager instance;

    public static synchronized GroupPinManager getInstance() {
        if (instance == null) {
            instance = new GroupPinManager();
        }
        return instance;
    }

    private GroupPinManager() {
        super("group_pins");
    }
}
