package app.files;

/**
 * Reports unexpected errors to the app's log.
 */
public abstract class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Throwable e) {
        report(e, false);
    }

    public static void report(String message) {
        Logger.error(TAG, message);
    }

    /** fatal marks an error that ended the operation. */
    public static void report(Throwable e, boolean fatal) {
        Logger.error(TAG, (fatal ? "fatal: " : "") + e, e);
    }
}
