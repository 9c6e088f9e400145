package app.vfs;

/** A bookmark group (or a named entry): its id, the group above it, name, creation time and order. */
public class BookmarkRecord {
    public long id;
    public long parentId;
    public String name;
    public long createdTime;
    public int sortOrder;

    public BookmarkRecord(String name) {
        this.name = name;
        this.createdTime = System.currentTimeMillis();
    }
}
