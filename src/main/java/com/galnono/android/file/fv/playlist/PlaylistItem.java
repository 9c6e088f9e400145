package com.galnono.android.file.fv.playlist;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** One file of a playlist. */
public class PlaylistItem {
    public String data;
    public long createTime;
    public String title;
    public long playListId;
    public String playListName;
    public int type;
    public String album;
    public String artist;

    public void save() {
        ContentValues v = new ContentValues();
        v.put("data", data);
        v.put("create_time", createTime);
        v.put("title", title);
        v.put("playlist_id", playListId);
        v.put("playlist_name", playListName);
        v.put("type", type);
        v.put("album", album);
        v.put("artist", artist);
        Playlist.Db.get().insert("playlist_item", null, v);
    }

    /** The items of a playlist in the order they were added. */
    public static List<PlaylistItem> queryByPlaylist(long playListId) {
        List<PlaylistItem> list = new ArrayList<>();
        try (Cursor c = Playlist.Db.get().query("playlist_item",
                new String[]{"data", "create_time", "title", "playlist_id", "playlist_name", "type", "album", "artist"},
                "playlist_id=?", new String[]{String.valueOf(playListId)}, null, null, "_id")) {
            while (c.moveToNext()) {
                PlaylistItem item = new PlaylistItem();
                item.data = c.getString(0);
                item.createTime = c.getLong(1);
                item.title = c.getString(2);
                item.playListId = c.getLong(3);
                item.playListName = c.getString(4);
                item.type = c.getInt(5);
                item.album = c.getString(6);
                item.artist = c.getString(7);
                list.add(item);
            }
        }
        return list;
    }
}
