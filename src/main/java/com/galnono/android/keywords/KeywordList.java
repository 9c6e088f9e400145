package com.galnono.android.keywords;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnono.android.App;

import java.util.ArrayList;
import java.util.List;

import callback.DataCallback;

/**
 * The tags given to files and links, kept by url (TagUtils's tag key) in the local "keywords"
 * database. Queries run off the calling thread and hand a List of tag strings to the callback.
 */
public class KeywordList {
    static final String TABLE = "url_tags";
    private static SQLiteOpenHelper helper;

    static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(App.context, "keywords.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (url TEXT NOT NULL, tag TEXT NOT NULL, time INTEGER, PRIMARY KEY(url, tag))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static List<String> query(String sql, String... args) {
        List<String> tags = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext())
                tags.add(c.getString(0));
        }
        return tags;
    }

    /** The tags of url, newest first. */
    public static void getUrlTags(String url, DataCallback callback) {
        new Thread(() -> callback.onData(url, query("SELECT tag FROM " + TABLE + " WHERE url = ? ORDER BY time DESC", url))).start();
    }

    /** The tags given most often to the entries under url (a folder), most used first. */
    public static void getMostUsedTag(String url, DataCallback callback) {
        String prefix = url.endsWith("/") ? url : url + "/";
        new Thread(() -> callback.onData(url, query("SELECT tag FROM " + TABLE + " WHERE substr(url, 1, length(?)) = ? GROUP BY tag ORDER BY COUNT(*) DESC",
                prefix, prefix))).start();
    }

    /** Replaces the tags stored for url by tags (none when empty); the first is the newest. */
    public static void setUrlTags(String url, List<String> tags) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(TABLE, "url = ?", new String[]{url});
            long now = System.currentTimeMillis();
            for (int i = 0; i < tags.size(); i++) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("url", url);
                values.put("tag", tags.get(i));
                values.put("time", now - i);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
