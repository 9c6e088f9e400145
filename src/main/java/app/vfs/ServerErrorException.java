package app.vfs;

/** The server answered a request with an error status (400 or more) that a retry did not clear. */
public class ServerErrorException extends StorageException {
    public ServerErrorException() {
        super();
    }
}
