package com.galnono.android.file.fv.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnono.android.App;

import java.util.ArrayList;
import java.util.List;

/** A named music (type 1) or video (type 2) playlist, stored in the app's playlist database. */
public class Playlist {
    public String name;
    public int type;
    public long createTime;
    private long id = -1;

    public long getId() {
        return id;
    }

    /** Inserts the playlist, or updates it once it has an id. */
    public void save() {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("type", type);
        v.put("create_time", createTime);
        SQLiteDatabase db = Db.get();
        if (id < 0) {
            id = db.insert("playlist", null, v);
        } else {
            db.update("playlist", v, "_id=?", new String[]{String.valueOf(id)});
        }
    }

    /** Removes the playlist and its items. */
    public void delete() {
        SQLiteDatabase db = Db.get();
        db.delete("playlist_item", "playlist_id=?", new String[]{String.valueOf(id)});
        db.delete("playlist", "_id=?", new String[]{String.valueOf(id)});
        id = -1;
    }

    public static Playlist queryByName(String name, int type) {
        List<Playlist> list = query("name=? AND type=?", new String[]{name, String.valueOf(type)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The playlists of one type, oldest first. */
    public static List<Playlist> queryByType(int type) {
        return query("type=?", new String[]{String.valueOf(type)});
    }

    private static List<Playlist> query(String where, String[] args) {
        List<Playlist> list = new ArrayList<>();
        try (Cursor c = Db.get().query("playlist", new String[]{"_id", "name", "type", "create_time"}, where, args,
                null, null, "create_time, _id")) {
            while (c.moveToNext()) {
                Playlist p = new Playlist();
                p.id = c.getLong(0);
                p.name = c.getString(1);
                p.type = c.getInt(2);
                p.createTime = c.getLong(3);
                list.add(p);
            }
        }
        return list;
    }

    /** The playlist database: playlists and their items. */
    static class Db extends SQLiteOpenHelper {
        private static Db instance;

        private Db(Context context) {
            super(context, "playlists.db", null, 1);
        }

        static synchronized SQLiteDatabase get() {
            if (instance == null) {
                instance = new Db(App.context);
            }
            return instance.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, create_time INTEGER)");
            db.execSQL("CREATE TABLE playlist_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, create_time INTEGER,"
                    + " title TEXT, playlist_id INTEGER, playlist_name TEXT, type INTEGER, album TEXT, artist TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
