/*
 * Presents installed plugins as a flat, read-only listing. An instance built from a path acts as
 * the root, and its list() wraps every plugin from PluginManager.getPlugins() in a new entry built
 * from that plugin. Names, titles and equality come from the wrapped plugin's name. Create,
 * delete, rename, streams and the time values all return false, null or 0.
 */
package app.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.FileOptions;
import app.filter.FileFilter;
import nodes.FileNode;
import com.galnono.android.plugin.PluginManager;

public class PluginFile extends BaseFile implements FileNode {
    /**
     * Set only by the path constructor; null on entries built from a plugin.
     */
    String path;
    /**
     * Null on the root; getName, equals and getChildId read it.
     */
    PluginManager.Plugin item;

    public PluginFile(String path) {
        this.path = path;
    }

    public PluginFile(PluginManager.Plugin item) {
        this.item = item;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback dc) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || !(o instanceof PluginFile))
            return false;

        // Compares plugin names, so an instance without a plugin equals only itself.
        return (item != null && ((PluginFile) o).item != null && item.name.equals(((PluginFile) o).item.name));
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public String getAbsolutePath() {
        return getPath();
    }

    @Override
    public long getChildId() {
        // For an entry built from a plugin, path is null, so Java string concatenation makes the
        // key "null" followed by the plugin name before hashing.
        return (path + item.name).hashCode();
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public String getDisplayPath() {
        return getPath();
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        return null;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getName() {
        // Plugin entries show the plugin name; the root shows its path.
        return item != null ? item.name : path;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return null;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getText() {
        return getName();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }

    @Override
    public boolean isDir() {
        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public List list(FileFilter filter, FileOptions options) {
        List<PluginFile> files = new ArrayList<PluginFile>();
        // Builds fresh entries on every call; the filter and options are ignored, so every plugin
        // is returned.
        for (PluginManager.Plugin plugin : PluginManager.getPlugins())
            files.add(new PluginFile(plugin));

        return files;
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean mkdirs() {
        return false;
    }

    @Override
    public boolean rename(String newName) {
        return false;
    }

    @Override
    public void setLastModified(long l) {
    }

    @Override
    public void setName(String n) {
    }
}
