package app.vfs;

import android.database.DatabaseUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.FileTypes;
import app.files.PathUtils2;
import media.MediaFileBase;
import nodes.FileNode;

public class BookFile extends MediaFileBase implements FileNode {

    private boolean dir;
    private String displayPath = null;
    private String name ;

    /**
     * Backing file for displayName. resolveDelegate creates it on first use, and rename clears it
     * so it is rebuilt for the new path.
     */
    private BaseFile delegate = null;

    /**
     * Holds the real filesystem path of the book, despite the field name. It is null for the root,
     * which has no backing file.
     */
    private String displayName = null;

    private String textMimeSelection = null;
    /**
     * Zero means not yet known. length() and getLastModified() then ask the delegate and keep its
     * answer, so a truly empty or zero-dated file is asked again on each call.
     */
    private long length = 0;
    private long lastModified = 0;

    public BookFile(String path) {
        this(path, null);
    }

    public BookFile(String displayPath, String displayName) {
        contentUri = MediaStore.Files.getContentUri("external");
        this.displayPath = displayPath;
        this.displayName = displayName;
        this.name = PathUtils2.getName(displayPath);
        dir = this.displayPath.equals("book://");
    }

    public BookFile(String displayPath, String displayName, long length, long lastModified) {
        contentUri = MediaStore.Files.getContentUri("external");
        this.displayPath = displayPath;
        this.displayName = displayName;
        if (displayName != null) {
            this.length = length;
            this.lastModified = lastModified;
        }
        this.name = PathUtils2.getName(displayPath);
        dir = this.displayPath.equals("book://");
    }

    @Override
    public boolean isRoot() {
        return "book://".equals(displayPath);
    }

    /**
     * Builds the MIME and extension clause once and caches it. When no book extensions are
     * configured it returns null without caching, so a later call tries again.
     */
    private String textMimeSelection() {
        if (textMimeSelection != null)
            return textMimeSelection;

        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Files.FileColumns.MIME_TYPE).append(" like ").append(DatabaseUtils.sqlEscapeString("text/%"));
        String bookFileTypes = FileTypes.getBookExtensions();
        if (bookFileTypes == null)
            return null;

        String[] exts = bookFileTypes.split(";");
        if (exts.length > 0) {
            selection.append(" or (");
            // For extensions ".epub;.pdf" the whole clause reads: mime_type like 'text/%' or
            // ((mime_type like 'application/%' or mime_type is null) and (_display_name like
            // '%.epub' or _display_name like '%.pdf')). Every literal is quoted by
            // sqlEscapeString.
            selection.append("(").append(MediaStore.Files.FileColumns.MIME_TYPE).append(" like ").append(DatabaseUtils.sqlEscapeString("application/%")).append(" or ").append(MediaStore.Files.FileColumns.MIME_TYPE).append(" is null)").append(" and (");
            for (int i=0; i<exts.length; i++) {
                if (i>0)
                    selection.append(" or ");
                selection.append(MediaStore.Files.FileColumns.DISPLAY_NAME).append(" like ").append(DatabaseUtils.sqlEscapeString("%"+exts[i]));
            }
            selection.append("))");
        }

        return textMimeSelection = selection.toString();
    }

    /**
     * When arguments are given, their buildSelection clause is ANDed with the book clause. The
     * book clause is wrapped as "<args clause> and (<book clause>)" so that its inner "or" terms
     * stay grouped.
     */
    @Override
    protected String getSelection(String[] args) {

        StringBuilder selection = new StringBuilder();
        if (args != null && args.length > 0) {
            selection.append(buildSelection(args));
            selection.append(" and (");
        }

        selection.append(textMimeSelection());
        if (args != null && args.length > 0) {
            selection.append(")");
        }

        return selection.toString() ;
    }


    @Override
    protected BaseFile createFile(long id, String filename, long length, long lastModified, String path) {
        String displayPath = "book://" + PathUtils2.getName(path);
        return new BookFile(displayPath, path, length, lastModified);
    }

    /**
     * Returns null for any path that isBookPath rejects. An entry made here has no real path, so
     * calls that need the delegate return null, 0 or false.
     */
    public static BookFile fromPath(String path) {
        if (!PathUtils2.isBookPath(path)) {
            return null;
        }
        return new BookFile(path);
    }

    @Override
    public String getTitle() {
        return getName();
    }


    @Override
    public String getText() {
        return getAbsolutePath();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayPath() {
        return displayPath;
    }

    @Override
    public String getPath() {
        return displayPath;
    }

    @Override
    public InputStream getInputStream(FileOptions option) {
        if (resolveDelegate() != null)
            return resolveDelegate().getInputStream(option);
        return null;
    }

    @Override
    public OutputStream getOutputStream(FileOptions option) {
        if (resolveDelegate() != null)
            return resolveDelegate().getOutputStream(option);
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
    public String getAbsolutePath() {
        if (displayName != null)
            return displayName;

        return getPath();
    }

    @Override
    public long getChildId() {
        if (id != -1)
            return id;

        return (getAbsolutePath() + displayPath).hashCode();
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public long length() {
        if (length == 0 && resolveDelegate() != null)
            length = resolveDelegate().length();
        return length;
    }

    @Override
    public long getLastModified() {
        if (lastModified == 0 && resolveDelegate() != null)
            lastModified = resolveDelegate().getLastModified();
        return lastModified;
    }

    @Override
    public long getLastAccessed() {
        if (resolveDelegate() != null)
            return resolveDelegate().getLastAccessed();
        return 0;
    }

    @Override
    public long getCreatedTime() {
        if (resolveDelegate() != null)
            return resolveDelegate().getCreatedTime();
        return 0;
    }


    /**
     * Creates the delegate only when a real path is known. For the root or an empty path it stays
     * null, and each forwarding method uses its fallback.
     */
    private BaseFile resolveDelegate() {
        if (delegate == null) {
            if (!DrawableUtils.isEmpty(displayName))
                delegate = BaseFile.createInstance(displayName);
        }

        return delegate;
    }

    @Override
    public boolean exists() {

        return displayPath.equals("book://") || (displayName != null && resolveDelegate().exists());
    }

    /**
     * Fails when there is no backing file. A path that is gone from disk counts as already
     * deleted, and a directory at that path is never deleted.
     */
    @Override
    public boolean delete(DeleteCallback callback) {
        if (resolveDelegate() == null)
            return false;

        File f = new File(displayName);
        if (f.exists()) {
            return !f.isDirectory() && resolveDelegate().delete(callback);
        } else
            return true;
    }

    @Override
    public boolean mkdirs() {
        return false;
    }


    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean rename(String newName) {
        if (resolveDelegate() != null) {
            boolean ret = resolveDelegate().rename(newName);
            if (ret) {
                name = PathUtils2.getName(newName);
                displayPath = "book://" + name;
                displayName = new File(new File(displayName).getParent(), name).getPath();
                delegate = null;
            }
            return ret;
        }
        return false;
    }

    @Override
    public boolean create() {
        return false;
    }


    @Override
    public void setLastModified(long time) {
        if (resolveDelegate() != null) {
            resolveDelegate().setLastModified(time);
            lastModified = time;
        }
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }

}
