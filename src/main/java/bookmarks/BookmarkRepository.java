package bookmarks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

import java.util.ArrayList;
import java.util.List;

import app.vfs.BookmarkRecord;
import bookmarkdb.BookmarkDatabase;

/**
 * The bookmark groups (table "bookmark_group" of the bookmark database). A group's path is the
 * names from the top down, joined by "/": group "b" inside "a" is bookmark://a/b. Id 0 is the top.
 */
public class BookmarkRepository {

    private static BookmarkRepository instance;

    public static synchronized BookmarkRepository getInstance() {
        if (instance == null) {
            instance = new BookmarkRepository();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return BookmarkDatabase.getInstance().getDatabase();
    }

    /** Adds a group under parentId (0 = top) and returns its id. */
    public long addGroup(BookmarkRecord record) {
        ContentValues v = new ContentValues();
        v.put("parent_id", record.parentId);
        v.put("name", record.name);
        v.put("created", record.createdTime);
        v.put("sort_order", record.sortOrder);
        record.id = db().insert("bookmark_group", null, v);
        return record.id;
    }

    public BookmarkRecord findById(long id) {
        if (id == 0) {
            BookmarkRecord top = new BookmarkRecord(App.context.getString(R.string.favorite));
            top.id = 0;
            top.createdTime = 0;
            return top;
        }
        List<BookmarkRecord> l = select("_id=?", new String[]{String.valueOf(id)});
        return l.isEmpty() ? null : l.get(0);
    }

    public List<BookmarkRecord> getChildren(long parentId, boolean recursive) {
        List<BookmarkRecord> ret = select("parent_id=?", new String[]{String.valueOf(parentId)});
        if (recursive) {
            for (int i = 0; i < ret.size(); i++) {
                ret.addAll(select("parent_id=?", new String[]{String.valueOf(ret.get(i).id)}));
            }
        }
        return ret;
    }

    /** The group a bookmark:// path names, or null for the top or an unknown name. */
    public BookmarkRecord findByPath(String path) {
        String rel = path.startsWith("bookmark://") ? path.substring("bookmark://".length()) : path;
        BookmarkRecord found = null;
        long parent = 0;
        for (String name : rel.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            List<BookmarkRecord> l = select("parent_id=? AND name=?", new String[]{String.valueOf(parent), name});
            if (l.isEmpty()) {
                return null;
            }
            found = l.get(0);
            parent = found.id;
        }
        return found;
    }

    public long getGroupId(String path) {
        BookmarkRecord r = findByPath(path);
        return r == null ? 0 : r.id;
    }

    public String getPath(BookmarkRecord record) {
        StringBuilder sb = new StringBuilder(record.name);
        BookmarkRecord r = record;
        while (r != null && r.parentId != 0) {
            r = findById(r.parentId);
            if (r != null) {
                sb.insert(0, r.name + "/");
            }
        }
        return sb.toString();
    }

    private List<BookmarkRecord> select(String where, String[] args) {
        List<BookmarkRecord> ret = new ArrayList<>();
        try (Cursor c = db().query("bookmark_group", new String[]{"_id", "parent_id", "name", "created", "sort_order"},
                where, args, null, null, "sort_order, _id")) {
            while (c.moveToNext()) {
                BookmarkRecord r = new BookmarkRecord(c.getString(2));
                r.id = c.getLong(0);
                r.parentId = c.getLong(1);
                r.createdTime = c.getLong(3);
                r.sortOrder = c.getInt(4);
                ret.add(r);
            }
        }
        return ret;
    }
}
