package pin;

/** The folders pinned to the home area. The paths are kept in order, in the preferences "folder_pins". */
public class FolderPinManager extends PinManager {

    private static FolderPinManager instance;

    public static synchronized FolderPinManager getInstance() {
        if (instance == null) {
            instance = new FolderPinManager();
        }
        return instance;
    }

    private FolderPinManager() {
        super("folder_pins");
    }
}
