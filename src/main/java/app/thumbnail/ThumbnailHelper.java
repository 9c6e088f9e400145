package app.thumbnail;

/**
 * Thumbnail addresses of net-disk files that the server gave no thumbnail for. The image loader
 * reads such a file through BaseFile.createInstance(path) and scales it to the size it is asked
 * for, so the address is the file's own path; size 0 means thumbnails are off, and remote
 * thumbnails are wanted only when allowRemote is true.
 */
public class ThumbnailHelper {
    public static String getThumbnailUrl(String path, int size, boolean allowRemote) {
        if (path == null || size <= 0 || !allowRemote) {
            return null;
        }
        return path;
    }

    public static String getThumbFilePath(String path, int size, boolean allowRemote) {
        return getThumbnailUrl(path, size, allowRemote);
    }

    public static String buildThumbnailUrl(String path, int size, boolean allowRemote) {
        return getThumbnailUrl(path, size, allowRemote);
    }
}
