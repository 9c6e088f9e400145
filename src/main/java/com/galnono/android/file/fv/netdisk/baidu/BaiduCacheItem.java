/*
 * Keeps extra per-entry data for a Baidu cache entry (an entry id, two sharing flags, and two URLs
 * each with a time) and round-trips it through the inherited reservedContent string as JSON.
 * createReservedContent writes the fields out and parseReservedContent reads them back, so a field
 * survives a cache round trip only if it was set before the write.
 */
package com.galnono.android.file.fv.netdisk.baidu;

import app.filecache.FileEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduCacheItem extends FileEntry {

    public String entry_id = null;
    public boolean isSharedByMe = false;
    public boolean isSharedWithMe = false;

    public String downloadUrl = null;
    public long downloadUrlTime = 0L;
    public String realDownloadUrl = null;
    public long realDownloadUrlTime = 0L;


    private JSONObject json = null;

    @Override
    public void createReservedContent() {

        try {
            JSONObject obj = new JSONObject();
            // Null strings and zero times are left out rather than written, while both flags are
            // always written; on parsing, an absent key leaves its field at the current value.
            if (entry_id != null) obj.put("entryID", entry_id);
            obj.put("isSharedByMe", isSharedByMe);
            obj.put("isSharedWithMe", isSharedWithMe);
            if (downloadUrl != null) obj.put("downloadUrl", downloadUrl);
            if (downloadUrlTime != 0L) obj.put("downloadUrlTime", downloadUrlTime);
            if (realDownloadUrl != null) obj.put("realDownloadUrl", realDownloadUrl);
            if (realDownloadUrlTime != 0L) obj.put("realDownloadUrlTime", realDownloadUrlTime);

            reservedContent = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseReservedContent() {
        // With no stored content, every field keeps its current value.
        if (reservedContent == null) return;
        try {
            json = new JSONObject(reservedContent);
            // A wrongly typed value throws and stops parsing there, so fields read before it keep
            // their new values and the rest keep their old ones.
            if (json.has("entryID")) {
                entry_id = json.getString("entryID");
            }
            if (json.has("isSharedByMe")) {
                isSharedByMe = json.getBoolean("isSharedByMe");
            }
            if (json.has("isSharedWithMe")) {
                isSharedWithMe = json.getBoolean("isSharedWithMe");
            }
            if (json.has("downloadUrl")) {
                downloadUrl = json.getString("downloadUrl");
            }
            if (json.has("downloadUrlTime")) {
                downloadUrlTime = json.getLong("downloadUrlTime");
            }
            if (json.has("realDownloadUrl")) {
                realDownloadUrl = json.getString("realDownloadUrl");
            }
            if (json.has("realDownloadUrlTime")) {
                realDownloadUrlTime = json.getLong("realDownloadUrlTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
