package media;

/**
 * The media scanner could not be reached or refused a scan request.
 */
public class MediaScanException extends Exception {
    public MediaScanException(String message, Throwable cause) {
        super(message, cause);
    }
}
