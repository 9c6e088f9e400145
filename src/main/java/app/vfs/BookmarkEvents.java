package app.vfs;

/** Bookmark change notices. */
public class BookmarkEvents {
    /** An entry whose target may be gone. */
    public interface BookmarkChangeListener extends FileItem.LinkChecker {
    }
}
