/*
 * Represents one browsing-history record, or the history root, as a file-like node that cannot be
 * read, written, created or renamed. The constructor taking only a path builds the root directory.
 * It is the only object createInstance returns, and its list() fetches records through
 * HistoryManager. The three-argument constructor builds one record and works out its display text
 * once. The record's identity comes from historyId, which is set later through setHistoryId.
 * Deleting a record goes to HistoryManager, and isLinkedFileExists checks whether the local file
 * or folder the record points at still exists.
 */
package app.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.files.CacheCleaner;
import app.files.PathUtils2;
import app.files.FileOptions;
import app.filter.FileFilter;
import app.history.HistoryManager;
import app.listing.PartialListener;
import nodes.FileNode;

public class HistoryFile extends BaseFile implements me.gujun.android.taggroup.a_2, FileNode, BookmarkEvents.BookmarkChangeListener {

    /**
     * True for the root built from a path alone, and for records whose kind is "folder"; isDir
     * returns it.
     */
    private boolean dir = false;
    /**
     * Identity of the stored record: equals compares only this value and getChildId reports it. It
     * stays 0 until setHistoryId is called.
     */
    public long historyId;

    public String path;
    public String title;
    public long createdTime;
    public String kind;
    /**
     * Label worked out once in the constructor; getText falls back to the path when it stays null.
     */
    private String text;

    /**
     * Root constructor: kind, title and text stay null, so getTitle returns "" and getText returns
     * the path.
     */
    public HistoryFile(String path) {
        this.path = path;
        dir = true;
    }

    public HistoryFile(String kind, String title, String path) {
        this.kind = kind;
        this.title = title;
        // A null path is stored as "" so getPath never returns null for a record; the checks below
        // still receive the argument exactly as passed.
        this.path = path == null ? "" : path;
        this.createdTime = System.currentTimeMillis();
        // Name-only paths keep just their name as text; other paths use the display path of the
        // file object built for them, and text stays null when createInstance returns none.
        if (PathUtils2.isNameOnlyPath(path))
            text = PathUtils2.getName(path);
        else {
            BaseFile file = BaseFile.createInstance(path);
            if (file != null)
                text = file.getDisplayPath();
        }

        // Only the kind "folder" marks a directory; "file" and every other kind count as plain
        // entries.
        if ("folder".equals(kind))
            dir = true;
        else
            dir = false;
    }

    public static BaseFile createInstance(String path) {
        // Only the exact root string yields an instance, always a directory; any other path
        // returns null.
        if ("history://".equals(path))
            return new HistoryFile(path);
        return null;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback dc) {
        // Success requires the manager to return exactly 1; 0 or any other value skips the
        // callback and makes delete return false.
        long ret = HistoryManager.getInstance().delete(this);
        if (dc != null && ret == 1)
            dc.onDeleted(this);
        return ret == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Records match on historyId alone, so two records whose id was never set (both 0) compare
        // equal whatever their paths.
        return o != null && (o instanceof HistoryFile) && ((HistoryFile) o).historyId == historyId;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public String getAbsolutePath() {
        return getPath();
    }

    @Override
    public long getChildId() {
        return getHistoryId();
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public String getDisplayPath() {
        return this.getPath();
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        return null;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getLastModified() {
        // Records keep no separate modification time, so the creation timestamp taken in the
        // constructor is reported instead.
        return getCreatedTime();
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return null;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public CharSequence getTagText() {
        return getTitle();
    }

    @Override
    public String getText() {
        return text != null ? text : getPath();
    }

    @Override
    public String getTitle() {
        return title != null ? title : "";
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }

    @Override
    public boolean isDir() {
        return dir;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean isLinkedFileExists() {
        // only local file and folder entries are checked, everything else counts as existing
        boolean isFolder = "folder".equals(kind);
        if ((isFolder || "file".equals(kind)) && PathUtils2.isLocalPath(path)) {
            // The record's kind tells the check whether to expect a directory or a file at the
            // local path.
            return CacheCleaner.exists(path, isFolder);
        }
        return true;
    }

    public long getHistoryId() {
        return historyId;
    }

    public String getKind() {
        return kind;
    }

    @Override
    public long length() {
        return 0;
    }

    /**
     * limit defaults to -1 (also without options), and the filter is ignored.
     */
    @Override
    public List list(FileFilter filter, FileOptions options) {
        int limit = options != null ? options.getInt("limit", -1) : -1;
        // Every instance runs the same manager query whatever its own path. The value stored under
        // "partial_listener" is cast to PartialListener, so any other type there throws
        // ClassCastException.
        return HistoryManager.getInstance().query(null, limit, -1, false, options != null ? (PartialListener) options.get("partial_listener") : null, null);
    }

    public void setHistoryId(long id) {
        historyId = id;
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
    public boolean rename(String newName) {
        return false;
    }

    @Override
    public void setLastModified(long l) {
    }

    @Override
    public void setName(String n) {
    }
}
