package callback;

/** Handed to a share, to be told the app it went to. */
public interface ShareCallback {
    void onShared(String packageName);
}
