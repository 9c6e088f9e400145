/*
 * Album entries address media by URL, where one path segment after the host means the root list of
 * buckets and two mean a single bucket. list() parses the URL, splits its path and hands off to
 * listRoot or listBucketFiles, which subclasses supply. A cached children list, when set, lets
 * loadThumbnail skip listing.
 */
package app.album.local;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

import app.files.FileOptions;
import app.thumbnail.ImageLoader;
import app.vfs.BaseFile;
import app.vfs.StorageException;
import app.filter.FileFilter;

public abstract class AlbumEntry extends BaseFile implements Pinnable {

    protected String url = null;
    protected String filePath = null;
    protected String key = null;
    protected List children = null;

    public static String[] splitPath(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/"))
            path = path.substring(1);

        return path.split("/");
    }

    public void clearChildren() {
        children = null;
    }

    @Override
    public List list(FileFilter filter, FileOptions option) {
        List<BaseFile> files = null;
        Uri uri = Uri.parse(this.url);

        String[] paths = splitPath(uri);
        if (paths == null)
            return null;

        // Any other segment count, such as a file entry's three-segment URL, falls through and
        // returns null.
        if (paths.length == 1) {
            files = listRoot(filter);
        } else if (paths.length == 2) {
            // Paging defaults are from 1 and to -1, which listBucketFiles treats as no upper
            // bound.
            int from = 1;
            int to = -1;
            if (option != null) {
                from = option.getInt("from", 1);
                to = option.getInt("to", -1);
            }
            files = listBucketFiles(filter, paths[1], from, to, url);
        }
        return files;
    }

    public abstract boolean isOthersBucket();

    /**
     * A directory takes the thumbnail of its first child, from cached children when present. An
     * empty directory yields null.
     */
    public Bitmap loadThumbnail() {
        if (isDir()) {
            List<BaseFile> files = null;
            try {
                if (children == null)
                    files = list();
                else
                    files = children;

                if (files.size() > 0) {
                    return ImageLoader.loadBitmap(files.get(0).getThumbnailUrl(null), null);
                }
            } catch (StorageException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return ImageLoader.loadBitmap(internalGetThumbnailUrl(), null);
        }
    }

    protected abstract List listRoot(FileFilter filter);

    protected abstract List listBucketFiles(FileFilter filter, String bucketId, int from, int to, String url);
}
