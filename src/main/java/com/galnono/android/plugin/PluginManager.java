package com.galnono.android.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The registry of home plug-ins: every ItemInfo added is kept by its key (older entries by id),
 * in the order added.
 */
public class PluginManager {

    /** A registered plug-in as the plug-in list shows it. */
    public static class Plugin {
        public String name;
        public PluginItem.ItemInfo info;

        Plugin(PluginItem.ItemInfo info) {
            this.info = info;
            this.name = info.title;
        }
    }

    private static final LinkedHashMap<String, PluginItem.ItemInfo> items = new LinkedHashMap<>();
    private static String notice;
    private static boolean noticeAnimated;

    private static String keyOf(PluginItem.ItemInfo info) {
        return info.key != null ? info.key : info.id;
    }

    public static synchronized void add(PluginItem.ItemInfo info) {
        if (info.key == null) {
            info.key = info.id;
        }
        if (info.id == null) {
            info.id = info.key;
        }
        items.put(keyOf(info), info);
    }

    public static void addPlugin(PluginItem.ItemInfo info) {
        add(info);
    }

    public static synchronized PluginItem.ItemInfo find(String key) {
        if (key == null) {
            return null;
        }
        PluginItem.ItemInfo info = items.get(key);
        if (info != null) {
            return info;
        }
        for (PluginItem.ItemInfo i : items.values()) {
            if (key.equals(i.key) || key.equals(i.id) || key.equals(i.title)) {
                return i;
            }
        }
        return null;
    }

    public static synchronized void remove(String key) {
        PluginItem.ItemInfo info = find(key);
        if (info != null) {
            items.values().remove(info);
        }
    }

    public static synchronized Iterable<Plugin> getPlugins() {
        List<Plugin> ret = new ArrayList<>();
        for (PluginItem.ItemInfo i : items.values()) {
            ret.add(new Plugin(i));
        }
        return ret;
    }

    /**
     * The registered items: built-in function tiles only with includeFunction, hidden ones only
     * with includeHidden.
     */
    public static synchronized List<PluginItem.ItemInfo> getPlugins(boolean includeFunction, boolean includeHidden) {
        List<PluginItem.ItemInfo> ret = new ArrayList<>();
        for (PluginItem.ItemInfo i : items.values()) {
            if ((!i.builtIn || includeFunction) && (i.visible || includeHidden)) {
                ret.add(i);
            }
        }
        return ret;
    }

    /** Posts a notice for the plug-in area (null clears it). */
    public static synchronized void refresh(String message, Object data, boolean animated) {
        notice = message;
        noticeAnimated = animated;
        if (data instanceof PluginItem.ItemInfo) {
            add((PluginItem.ItemInfo) data);
        }
    }

    public static synchronized String getNotice() {
        return notice;
    }
}
