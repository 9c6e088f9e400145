package callback;

/** Receives the outcome of an asynchronous call: a status or key, and its data. */
public interface DataCallback {
    void onData(Object status, Object data);
}
