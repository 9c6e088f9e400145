/*
 * A list entry that wraps a BaseFile, a text label or a bitmap. It has public fields for size,
 * times, thumbnail, scale and a checked flag, and a map of named extras.
 */
package app.files;

import android.graphics.Bitmap;

import app.filter.FileFilter;

import app.vfs.BaseFile;

import java.util.HashMap;
import java.util.List;

public class FileItem implements app.vfs.FileItem {
    public long addTime;
    public long size;
    public long timestamp;
    public BaseFile file;
    public String name;
    public String label;
    public Bitmap bitmap;
    public Bitmap thumbnail;
    public float scale = 1;
    public boolean checked;
    private HashMap extras = new HashMap();

    public FileItem(String label) {
        this.label = label;
        this.name = label;
    }

    /**
     * The same bitmap also serves as the thumbnail, and name and label stay null.
     */
    public FileItem(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.thumbnail = bitmap;
    }

    public FileItem(BaseFile file) {
        this.file = file;
        // name comes from the file only when it is non-null, and label stays null here, so
        // getTextForFilter and getTextForOrder return null for file-backed items.
        if (file != null)
            this.name = file.getName();
    }

    @Override
    public List list(FileFilter filefilter, FileOptions options) {
        return null;
    }

    @Override
    public String getTextForFilter() {
        return label;
    }

    @Override
    public String getTextForOrder() {
        return label;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    public boolean hasExtra(String name) {
        return extras.containsKey(name);
    }

    @Override
    public Object getExtra(String name) {
        return extras.get(name);
    }

    @Override
    public Object putExtra(String name, Object value) {
        // Returns the value previously stored under that name, or null if there was none.
        return extras.put(name, value);
    }
}
