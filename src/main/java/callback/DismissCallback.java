package callback;

/** Told when a dialog or panel goes away. */
public interface DismissCallback {
    void onDismiss();
}
