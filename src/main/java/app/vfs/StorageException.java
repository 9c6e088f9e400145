package app.vfs;

/**
 * Error for storage operations; list() wraps a listing failure in it, keeping only the message.
 * Unchecked, as the file classes' versions differ in which methods declare it.
 */
public class StorageException extends RuntimeException {

    public StorageException() {}
    public StorageException(String msg) {
        super(msg);
    }
    public StorageException(Throwable e) {
        super(e);
    }
}
