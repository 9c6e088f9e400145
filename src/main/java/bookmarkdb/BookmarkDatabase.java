package bookmarkdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnono.android.App;

import java.util.ArrayList;
import java.util.List;

import app.files.PathUtils2;
import app.filter.FileFilter;
import app.vfs.BookmarkFile;
import nodes.FileNode;

/**
 * The bookmarks, kept in SQLite: table "bookmark" holds the entries (type, title, path, group,
 * usage), table "bookmark_group" the groups that BookmarkRepository manages.
 */
public class BookmarkDatabase {

    private static BookmarkDatabase instance;
    private final SQLiteOpenHelper helper;

    private BookmarkDatabase() {
        helper = new SQLiteOpenHelper(App.context, "bookmarks.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER NOT NULL DEFAULT 0,"
                        + " type TEXT, title TEXT, path TEXT, created INTEGER, usage INTEGER NOT NULL DEFAULT 0, sort_order INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE bookmark_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER NOT NULL DEFAULT 0,"
                        + " name TEXT, created INTEGER, sort_order INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized BookmarkDatabase getInstance() {
        if (instance == null) {
            instance = new BookmarkDatabase();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** Adds a bookmark to a group (0 = top) and returns its id. */
    public long add(BookmarkFile bookmark, long groupId) {
        ContentValues v = new ContentValues();
        v.put("parent_id", groupId);
        v.put("type", bookmark.type);
        v.put("title", bookmark.title);
        v.put("path", bookmark.path);
        v.put("created", bookmark.createdTime);
        v.put("sort_order", bookmark.sortOrder);
        long id = getDatabase().insert("bookmark", null, v);
        bookmark.bookmarkId = id;
        bookmark.parentId = groupId;
        return id;
    }

    public long delete(BookmarkFile bookmark) {
        return getDatabase().delete("bookmark", "_id=?", new String[]{String.valueOf(bookmark.bookmarkId)});
    }

    /** How many bookmarks of this type point at an address with this URL key. */
    public int count(String type, String urlKey) {
        int n = 0;
        try (Cursor c = getDatabase().query("bookmark", new String[]{"path"}, "type=?", new String[]{type}, null, null, null)) {
            while (c.moveToNext()) {
                String key = PathUtils2.getUrlKey(c.getString(0));
                if (key != null && key.equals(urlKey)) {
                    n++;
                }
            }
        }
        return n;
    }

    public List<FileNode> query(String keyword, int limit, boolean sortByUsage, FileFilter filter, List<Integer> parents, Object extra) {
        List<FileNode> ret = new ArrayList<>();
        for (BookmarkFile b : select(keyword, limit, sortByUsage, filter, parents)) {
            ret.add(b);
        }
        return ret;
    }

    public List<BookmarkFile> queryAll(String keyword, int limit, boolean sortByUsage, FileFilter filter) {
        return select(keyword, limit, sortByUsage, filter, null);
    }

    private List<BookmarkFile> select(String keyword, int limit, boolean sortByUsage, FileFilter filter, List<Integer> parents) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (parents != null && !parents.isEmpty()) {
            where.append("parent_id IN (");
            for (int i = 0; i < parents.size(); i++) {
                where.append(i > 0 ? ",?" : "?");
                args.add(String.valueOf(parents.get(i)));
            }
            where.append(")");
        }
        if (keyword != null) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(title LIKE ? OR path LIKE ?)");
            args.add("%" + keyword + "%");
            args.add("%" + keyword + "%");
        }
        String order = sortByUsage ? "usage DESC, sort_order, _id" : "sort_order, _id";
        List<BookmarkFile> ret = new ArrayList<>();
        try (Cursor c = getDatabase().query("bookmark", new String[]{"_id", "parent_id", "type", "title", "path", "created", "usage", "sort_order"},
                where.length() > 0 ? where.toString() : null, args.toArray(new String[0]), null, null, order)) {
            while (c.moveToNext() && (limit < 0 || ret.size() < limit)) {
                BookmarkFile b = new BookmarkFile(c.getString(2), c.getString(3), c.getString(4));
                b.bookmarkId = c.getLong(0);
                b.parentId = c.getLong(1);
                b.createdTime = c.getLong(5);
                b.usageCount = c.getLong(6);
                b.sortOrder = c.getInt(7);
                if (filter == null || filter.accept(b)) {
                    ret.add(b);
                }
            }
        }
        return ret;
    }
}
