package app.media;

/**
 * A media file (or folder of media) that knows its play time, in milliseconds.
 */
public interface MediaDurationSource {
    long getDuration();
}
