/*
 * Presents a scan folder as a read-only virtual directory whose listing is the files of a backing
 * BaseFile made from the given path, optionally flattened through all nested directories. Name,
 * absolute path, modification time and existence come from that backing file, while getPath and
 * getDisplayPath return the path as passed in. Mutating operations are refused or ignored.
 * Thumbnails and file statistics are built from its own listing, and isPinned checks four pin
 * managers' lists.
 */
package app.mediascan;

import android.graphics.Bitmap;

import app.album.local.Pinnable;
import app.files.FileOptions;
import app.files.PathUtils2;
import app.thumbnail.ImageLoader;
import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.StorageException;

import pin.FolderPinManager;
import pin.GroupPinManager;
import pin.PinManager;
import pin.ShortcutPinManager;

import app.media.MediaDurationSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.filter.FileFilter;

public class PluginFolder extends BaseFile implements Pinnable, MediaDurationSource {
    /**
     * Kept as given and returned by getPath and getDisplayPath; source is resolved from it once,
     * in the constructor.
     */
    private String path;
    private BaseFile source;
    private String thumbnailPrefix;
    /**
     * When true, list descends into every nested directory and returns only files; when false it
     * returns the direct children.
     */
    private boolean subfolders;

    public PluginFolder(String path, boolean subfolders) {
        this(path, subfolders, null);
    }

    /**
     * A null thumbnailPrefix, as the two-argument constructor passes, makes
     * internalGetThumbnailUrl return null.
     */
    public PluginFolder(String path, boolean subfolders, String thumbnailPrefix) {
        this.path = path;
        this.source = BaseFile.createInstance(path);
        this.subfolders = subfolders;
        this.thumbnailPrefix = thumbnailPrefix;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public String getAbsolutePath() {
        return source.getAbsolutePath();
    }

    @Override
    public String getDisplayPath() {
        return this.path;
    }

    @Override
    public String getName() {
        return PathUtils2.getFileName(getAbsolutePath());
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public boolean isDir() {
        return true;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return source.getLastModified();
    }

    @Override
    public void setLastModified(long date) {

    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    /**
     * Decodes the first entry of list(filter) as the thumbnail; an empty listing or a
     * StorageException gives null. With subfolders set, that entry may come from a nested
     * directory.
     */
    public Bitmap getFolderThumbnail(FileFilter filter) {
        if (isDir()) {
            try {
                List<BaseFile> subs = list(filter);
                if (subs.size() > 0) {
                    return ImageLoader.loadBitmap(subs.get(0).getAbsolutePath(), null);
                }
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        return null;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return null;
    }

    /**
     * Membership is decided by equals against each pinned file; an empty list gives false.
     */
    private boolean containsThis(List<BaseFile> list) {
        for (BaseFile baseFile : list) {
            if (baseFile.equals(this))
                return true;
        }
        return false;
    }

    // Walks the tree below root; a file is collected when there is no filter or it accepts it.
    private void collectFiles(BaseFile root, FileFilter filter, List<BaseFile> out) {
        // Listed without a filter so directories are always seen and descended into; the filter is
        // applied only to files.
        List<BaseFile> subs = root.list(null, null);
        if (subs != null) {
            for (BaseFile f : subs) {
                if (f.isDir()) {
                    collectFiles(f, filter, out);
                } else {
                    if (filter == null || filter.accept(f)) {
                        out.add(f);
                    }
                }
            }
        }
    }

    /**
     * Counts the files of list(filter) and sums their lengths; three files of 10, 20 and 30 give
     * count 3 and size 60. A StorageException gives null, so callers must check for it.
     */
    public FolderStats getStats(FileFilter filter) {
        try {
            List<BaseFile> files = list(filter);
            int count = 0;
            long totalSize = 0;
            for (BaseFile file : files) {
                ++count;
                totalSize += file.length();
            }
            return new FolderStats(count, totalSize);
        } catch (StorageException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isPinned() {
        // True when this folder is in at least one of the four pin lists; checking stops at the
        // first match.
        return containsThis(FolderPinManager.getInstance().getPinnedFiles())
                || containsThis(GroupPinManager.getInstance().getPinnedFiles())
                || containsThis(PinManager.getInstance().getPinnedFiles())
                || containsThis(ShortcutPinManager.getInstance().getPinnedFiles());
    }

    // Checks only the pin list that belongs to the given category number.
    public boolean isInPinList(int pinList) {
        switch (pinList) {
            case 1:
                return containsThis(FolderPinManager.getInstance().getPinnedFiles());
            case 2:
                return containsThis(PinManager.getInstance().getPinnedFiles());
            case 3:
                return containsThis(GroupPinManager.getInstance().getPinnedFiles());
            case 4:
                return containsThis(ShortcutPinManager.getInstance().getPinnedFiles());
            default:
                return false;
        }
    }

    @Override
    public List list(FileFilter filter, FileOptions option) {
        // The source listing is unfiltered, so the filter given here decides alone. For a folder
        // holding a.jpg and a directory d with b.jpg, no filter gives [a.jpg, d] without
        // subfolders and [a.jpg, b.jpg] with them.
        List<BaseFile> subs = source.list(null, option);
        List<BaseFile> out = new ArrayList<>();
        if (subs != null) {
            // In flat mode directories reach the filter too, so with a null filter they are
            // returned alongside files.
            if (!subfolders) {
                for (BaseFile f : subs) {
                    if (filter == null || filter.accept(f))
                        out.add(f);
                }
            } else {
                // Direct child files are filtered here and each child directory is passed to
                // collectFiles as a root, so directories never appear in the result.
                for (BaseFile f : subs) {
                    if (!f.isDir()) {
                        if (filter == null || filter.accept(f))
                            out.add(f);
                    } else {
                        collectFiles(f, filter, out);
                    }
                }
            }
        }
        return out;
    }

    public boolean getSubfolders() {
        return subfolders;
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean mkdirs() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback cb) {
        return false;
    }

    @Override
    public boolean rename(String name) {
        return false;
    }

    @Override
    protected String internalGetThumbnailUrl() {
        // The URL is the prefix followed by the absolute path of the backing file.
        if (thumbnailPrefix != null) {
            return thumbnailPrefix + getAbsolutePath();
        }
        return null;
    }

    @Override
    public boolean exists() {
        return source.exists();
    }

    @Override
    public boolean create() {
        return false;
    }

    /**
     * Totals produced by getStats: count is the number of listed files and size the sum of their
     * length values.
     */
    public static class FolderStats {
        public long size;
        public int count;

        public FolderStats(int count, long size) {
            this.size = size;
            this.count = count;
        }
    }
}
