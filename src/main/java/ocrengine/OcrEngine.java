package ocrengine;

import android.graphics.Bitmap;

/** A text-recognition back end: synchronous or asynchronous, with quota and network checks. */
public abstract class OcrEngine {
    /** Receives the outcome of recognizeAsync. */
    public interface Listener {
        void onResult(String text);

        void onFailed();
    }

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Which engine this is. */
    public abstract int getType();

    /** Whether another request is allowed now. */
    public abstract boolean checkQuota();

    /** Whether the engine's service can be reached. */
    public abstract boolean checkNetwork();

    /** The text in the bitmap, or null when recognition failed. */
    public abstract String recognize(Bitmap bitmap);

    /** Recognizes in the background and reports to the listener. */
    public abstract void recognizeAsync(Bitmap bitmap);
}
