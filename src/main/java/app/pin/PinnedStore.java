package app.pin;

import pin.PinManager;

/** The folders pinned to the top of the local album. The paths are kept in order, in the preferences "album_pins". */
public class PinnedStore extends PinManager {

    private static PinnedStore instance;

    public static synchronized PinnedStore getInstance() {
        if (instance == null) {
            instance = new PinnedStore();
        }
        return instance;
    }

    private PinnedStore() {
        super("album_pins");
    }
}
