package com.galnono.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.files.PathUtils2;
import app.vfs.BaseFile;
import prefs.PreferenceStore;

/**
 * The app's settings, kept in SharedPreferences, with the saved servers and net-disk accounts
 * (a path -> account name registry under the key "netdisks") and the extra storage roots
 * (a JSON array of paths under "storage_roots").
 */
public class AppSettings {
    private static final String PREFS_NAME = "settings";
    private static final String KEY_NETDISKS = "netdisks";
    private static final String KEY_STORAGE_ROOTS = "storage_roots";
    private static AppSettings instance;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(App.context);
        }
        return instance;
    }

    public static AppSettings get() {
        return getInstance();
    }

    // ---- plain values ----

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Drops a stored entry (such as a saved image item) by its id. */
    public void removeEntry(Object id) {
        prefs.edit().remove(String.valueOf(id)).apply();
    }

    // ---- folders and modes ----

    public String getDownloadPath() {
        String def = AppPaths.downloadDir != null ? AppPaths.downloadDir
                : new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        return getString("download_path", def);
    }

    public String getAppBackupDir() {
        return getString("app_backup_dir", AppPaths.appDir + "/backup");
    }

    /** Whether files are reached through the privileged (root or adb) shell. */
    public boolean isPrivilegedMode() {
        return getBoolean("privileged_mode", false);
    }

    /**
     * True while a permission prompt is remembered for the next start (the time it was asked
     * for is kept in "perms_remember_ts"; the accessibility service clears it once shown).
     */
    public boolean shouldShowPermissionPrompt() {
        return getLong("perms_remember_ts", 0L) > 0;
    }

    public int getOcrCount() {
        return getInt("ocr_count", 0);
    }

    public void setOcrCount(int count) {
        putInt("ocr_count", count);
    }

    public long getOcrCountTime() {
        return getLong("ocr_count_time", 0L);
    }

    public void setOcrCountTime(long time) {
        putLong("ocr_count_time", time);
    }

    /** The storage roots: the volumes and USB devices attached, then those added in settings. */
    public List<BaseFile> getStorageRoots() {
        List<BaseFile> roots = PathUtils2.getLocalStorageFiles(false, true);
        try {
            JSONArray arr = new JSONArray(getString(KEY_STORAGE_ROOTS, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                BaseFile f = BaseFile.createInstance(arr.getString(i));
                if (f != null && !roots.contains(f)) {
                    roots.add(f);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return roots;
    }

    // ---- saved servers and net-disk accounts ----

    private synchronized JSONObject readAccounts() {
        try {
            return new JSONObject(getString(KEY_NETDISKS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private synchronized void writeAccounts(JSONObject accounts) {
        prefs.edit().putString(KEY_NETDISKS, accounts.toString()).apply();
    }

    /** Saves an account (a net disk or server path) with its shown name. */
    public synchronized void addNetDisk(String path, String name) {
        JSONObject accounts = readAccounts();
        try {
            accounts.put(path, name == null ? "" : name);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        writeAccounts(accounts);
    }

    public void setAccountName(String path, String name) {
        addNetDisk(path, name);
    }

    public synchronized void removeNetDisk(String path) {
        JSONObject accounts = readAccounts();
        accounts.remove(path);
        writeAccounts(accounts);
    }

    public void deleteNetDiskFile(String path) {
        removeNetDisk(path);
    }

    public void removeNetdiskPath(String path) {
        removeNetDisk(path);
    }

    public void removeRoot(String path) {
        removeNetDisk(path);
    }

    public void removeAccountName(String path) {
        removeNetDisk(path);
    }

    public boolean existsNetDiskFile(String path) {
        return readAccounts().has(path);
    }

    public boolean hasNetdiskPath(String path) {
        return existsNetDiskFile(path);
    }

    public boolean hasRoot(String path) {
        return existsNetDiskFile(path);
    }

    /** The shown name of a saved account, or null. */
    public String getNetDiskFileName(String path) {
        JSONObject accounts = readAccounts();
        return accounts.has(path) ? accounts.optString(path) : null;
    }

    public String getNetdiskPathName(String path) {
        return getNetDiskFileName(path);
    }

    public String getRootName(String path) {
        return getNetDiskFileName(path);
    }

    /** The saved accounts, in the order they were added. */
    public List<BaseFile> getNetDiskList() {
        List<BaseFile> list = new ArrayList<>();
        Iterator<String> keys = readAccounts().keys();
        while (keys.hasNext()) {
            BaseFile f = BaseFile.createInstance(keys.next());
            if (f != null) {
                list.add(f);
            }
        }
        return list;
    }

    /** The grouped preference files, on the app's context. */
    public PreferenceStore getPreferenceStore() {
        return new PreferenceStore(App.context);
    }
}
