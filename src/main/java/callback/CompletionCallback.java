package callback;

/** Handed to a workflow run, to be told how it ended. */
public interface CompletionCallback {
    void onComplete(boolean success);
}
