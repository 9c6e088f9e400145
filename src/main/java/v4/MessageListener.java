package v4;

/**
 * Told when the user answers a message shown by GalnoNoMainUI.showMessage.
 */
public interface MessageListener {
    void onResult(boolean confirmed);
}
