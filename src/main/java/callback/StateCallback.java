package callback;

/** Told when something becomes active or inactive. */
public interface StateCallback {
    void onActive(Object obj);

    void onInactive(Object obj);
}
