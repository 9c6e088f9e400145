package app.media;

/** A video's frame size and duration (ms). */
public class VideoInfo {
    public int width;
    public int height;
    public long duration;
}
