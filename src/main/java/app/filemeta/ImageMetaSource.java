package app.filemeta;

/** A media entry that knows when its picture or video was taken. */
public interface ImageMetaSource {
    long getDateTaken();
}
