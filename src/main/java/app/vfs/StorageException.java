package app.vfs;

/**
 * Checked error for storage operations; list() wraps a listing failure in it, keeping only the
 * message.
 */
public class StorageException extends Exception {

    public StorageException() {}
    public StorageException(String msg) {
        super(msg);
    }
    public StorageException(Throwable e) {
        super(e);
    }
}
