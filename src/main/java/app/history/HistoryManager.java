package app.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnono.android.App;

import java.util.ArrayList;
import java.util.List;

import app.listing.PartialListener;
import app.vfs.BaseFile;
import app.vfs.HistoryFile;

/**
 * The history of opened files, folders and pages, kept in SQLite (table "history": kind, title,
 * path, time). history:// lists it, newest first.
 */
public class HistoryManager {

    private static HistoryManager instance;
    private final SQLiteOpenHelper helper;
    private final HistoryList list = new HistoryList();

    /** The history as a list the UI adds to. */
    public class HistoryList {
        /** Adds each item: a BaseFile, or an entry holding one in its "file" field. */
        public void addItems(List items) {
            for (Object o : items) {
                BaseFile f = o instanceof BaseFile ? (BaseFile) o
                        : o instanceof app.files.FileItem ? ((app.files.FileItem) o).file : null;
                if (f != null) {
                    add(f.isDir() ? "folder" : "file", f.getName(), f.getAbsolutePath());
                }
            }
        }
    }

    private HistoryManager() {
        helper = new SQLiteOpenHelper(App.context, "history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, title TEXT, path TEXT, created INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public HistoryList getList() {
        return list;
    }

    /** Records one entry; an earlier entry of the same path is replaced. Returns its id. */
    public long add(String kind, String title, String path) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("history", "path=?", new String[]{path});
        ContentValues v = new ContentValues();
        v.put("kind", kind);
        v.put("title", title);
        v.put("path", path);
        v.put("created", System.currentTimeMillis());
        return db.insert("history", null, v);
    }

    public long delete(HistoryFile file) {
        return helper.getWritableDatabase().delete("history", "_id=?", new String[]{String.valueOf(file.getHistoryId())});
    }

    /**
     * Entries whose title or path holds keyword (all when null), newest first (oldest first with
     * ascending), at most limit (all when negative) from offset. The listener gets the result too.
     */
    public List query(String keyword, int limit, int offset, boolean ascending, PartialListener listener, Object extra) {
        String where = keyword == null ? null : "title LIKE ? OR path LIKE ?";
        String[] args = keyword == null ? null : new String[]{"%" + keyword + "%", "%" + keyword + "%"};
        String lim = limit < 0 ? null : (offset > 0 ? offset + "," + limit : String.valueOf(limit));
        if (lim == null && offset > 0) {
            lim = offset + ",-1";
        }
        List<HistoryFile> ret = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query("history", new String[]{"_id", "kind", "title", "path", "created"},
                where, args, null, null, "created " + (ascending ? "ASC" : "DESC") + ", _id " + (ascending ? "ASC" : "DESC"), lim)) {
            while (c.moveToNext()) {
                HistoryFile h = new HistoryFile(c.getString(1), c.getString(2), c.getString(3));
                h.setHistoryId(c.getLong(0));
                h.createdTime = c.getLong(4);
                ret.add(h);
            }
        }
        if (listener != null) {
            listener.onPartial(ret);
        }
        return ret;
    }
}
