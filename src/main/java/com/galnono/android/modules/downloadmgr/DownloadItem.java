package com.galnono.android.modules.downloadmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnono.android.App;

/**
 * One record of the download manager, kept in the app's "downloads" database. id is -1 until the
 * record has been saved.
 */
public class DownloadItem {
    public int status;
    public long updateTime;
    public String sourceUrl;
    public String destFile;
    public int thread;
    public String name;
    public long length;
    public String createBy;
    public String refUrl;
    private long id = -1;

    private static class Db extends SQLiteOpenHelper {
        Db(Context context) {
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE download_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER,"
                    + " update_time INTEGER, source_url TEXT, dest_file TEXT, thread INTEGER, name TEXT,"
                    + " length INTEGER, create_by TEXT, ref_url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static Db db;

    private static synchronized SQLiteDatabase database() {
        if (db == null) {
            db = new Db(App.context);
        }
        return db.getWritableDatabase();
    }

    private ContentValues values() {
        ContentValues v = new ContentValues();
        v.put("status", status);
        v.put("update_time", updateTime);
        v.put("source_url", sourceUrl);
        v.put("dest_file", destFile);
        v.put("thread", thread);
        v.put("name", name);
        v.put("length", length);
        v.put("create_by", createBy);
        v.put("ref_url", refUrl);
        return v;
    }

    public int getId() {
        return (int) id;
    }

    public void save() {
        id = database().insert("download_item", null, values());
    }

    public void update() {
        if (id == -1) {
            save();
        } else {
            database().update("download_item", values(), "_id=?", new String[]{String.valueOf(id)});
        }
    }

    public void delete() {
        if (id != -1) {
            database().delete("download_item", "_id=?", new String[]{String.valueOf(id)});
            id = -1;
        }
    }
}
