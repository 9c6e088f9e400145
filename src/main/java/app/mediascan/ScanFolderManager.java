/*
 * Keeps the process-wide list of scan folders as PluginFolder entries and persists each entry's
 * absolute path and subfolder flag as a PropertyMap array under the key "cfg" in the file at
 * configPath. The single instance is made lazily by getInstance, and its constructor loads the
 * list, falling back to the pictures root when no usable config exists. addFolder always writes
 * the file back; removeFolder writes it only when asked, otherwise flush does.
 */
package app.mediascan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.files.CacheCleaner;
import app.files.PathUtils2;
import app.files.PropertyMap;

import app.vfs.BaseFile;
import app.vfs.PicFile;

public class ScanFolderManager {
    private static ScanFolderManager instance;
    /**
     * The live list of PluginFolder entries; getFolders hands it out directly, so callers see
     * later changes.
     */
    private List folders = new ArrayList<>();
    private boolean loaded = false;
    public static final String configPath = PathUtils2.getAppHomeDir() + "/data/mediaScan";

    /**
     * An empty list deletes the config file instead of writing an empty array, and load then
     * treats the file as missing. Thumbnail prefixes are not saved. Any exception is printed and
     * swallowed.
     */
    private void save() {
        try {
            if (folders == null || folders.size() == 0) {
                (new File(configPath)).delete();
                return;
            }
            PropertyMap cfgMap = new PropertyMap();
            PropertyMap[] values = new PropertyMap[folders.size()];
            for (int i = 0; i < folders.size(); ++i) {
                PluginFolder folder = (PluginFolder) folders.get(i);
                values[i] = new PropertyMap();
                values[i].putString("path", folder.getAbsolutePath());
                values[i].putBoolean("subfolders", folder.getSubfolders());
            }
            cfgMap.putArray("cfg", values);
            byte[] bytes = cfgMap.toBytes();
            CacheCleaner.writeBytes(new File(configPath), bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching is exact string equality on the absolute path, so callers pass an already
     * normalized path.
     */
    private PluginFolder findFolder(String path) {
        if (path == null)
            return null;
        for (PluginFolder folder : (List<PluginFolder>) folders) {
            if (folder.getAbsolutePath().equals(path)) {
                return folder;
            }
        }
        return null;
    }

    public void addFolder(String path, boolean subfolders) {
        String newPath = PathUtils2.normalizePath(path);
        PluginFolder folder = findFolder(newPath);
        // An existing entry with the same path is reused unless its subfolder flag differs.
        if (folder == null) {
            folder = new PluginFolder(newPath, subfolders);
            folders.add(folder);
        } else if (folder.getSubfolders() != subfolders) {
            // Replacing at the same index keeps the order: with [A, B] where B has subfolders
            // false, addFolder on B's path with true gives [A, B'] where B' scans subfolders.
            folders.set(folders.indexOf(folder), new PluginFolder(newPath, subfolders));
        }
        // The config is written even when nothing changed.
        save();
    }

    /**
     * Returns fresh copies carrying the prefix; the stored entries keep no prefix.
     */
    public List withThumbnailPrefix(String prefix) {
        List list = new ArrayList<>();
        for (int i = 0; i < folders.size(); ++i) {
            PluginFolder folder = (PluginFolder) folders.get(i);
            list.add(new PluginFolder(folder.getAbsolutePath(), folder.getSubfolders(), prefix));
        }
        return list;
    }

    public void removeFolder(String path, boolean doFlush) {
        for (PluginFolder folder : (List<PluginFolder>) folders) {
            if (folder.getAbsolutePath().equals(path) && !folder.getAbsolutePath().equals("pic://")) {
                folders.remove(folder);
                // Leaving the loop right after removing avoids the ConcurrentModificationException
                // the for-each iterator would throw on its next step.
                break;
            }
        }
        if (doFlush)
            save();
    }

    public List getFolders() {
        return folders;
    }

    public PluginFolder getFolder(String path) {
        for (PluginFolder f : (List<PluginFolder>) folders) {
            if (f.getAbsolutePath().equals(path))
                return f;
        }
        return null;
    }

    public void load() {
        if (loaded)
            return;
        // Clearing under the list's lock makes a load replace, not append to, the current entries.
        synchronized (folders) {
            try {
                folders.clear();
                CacheCleaner.ensureDir(PathUtils2.getAppHomeDir() + "/data");
                BaseFile f = BaseFile.createInstance(configPath);
                // Without a saved config the pictures root is the only scan folder.
                if (!f.exists()) {
                    // addFolder also saves, so this writes a fresh config holding only the
                    // pictures root.
                    addFolder(PicFile.newPicturesRoot().getPath(), false);
                    return;
                }
                String content = CacheCleaner.readString(f.getInputStream(null), "UTF-8");
                PropertyMap map = PropertyMap.parse(content.getBytes());
                PropertyMap[] values = (PropertyMap[]) map.get("cfg", null);
                if (values == null) {
                    addFolder(PicFile.newPicturesRoot().getPath(), false);
                    return;
                }
                for (PropertyMap item : values) {
                    // A missing path reads as an empty string and a missing flag as false.
                    PluginFolder folder = new PluginFolder(PathUtils2.normalizePath((String) item.get("path", "")),
                            (Boolean) item.get("subfolders", false));
                    folders.add(folder);
                }
                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ScanFolderManager getInstance() {
        if (instance == null)
            instance = new ScanFolderManager();
        return instance;
    }

    public void flush() {
        save();
    }

    private ScanFolderManager() {
        load();
    }
}
