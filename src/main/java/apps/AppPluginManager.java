package apps;

import android.content.Context;

import com.galnono.android.App;
import com.galnono.android.plugin.PluginItem;

import app.vfs.BaseFile;

/**
 * Records of the apps and scheme paths added to the home as plug-in items ("app_plugins"
 * preferences, keyed by path).
 */
public class AppPluginManager {
    public static void add(BaseFile file, PluginItem.ItemInfo item) {
        App.context.getSharedPreferences("app_plugins", Context.MODE_PRIVATE).edit()
                .putString(file.getAbsolutePath(), item.title).apply();
    }

    public static void remove(BaseFile file, PluginItem.ItemInfo item) {
        App.context.getSharedPreferences("app_plugins", Context.MODE_PRIVATE).edit()
                .remove(file != null ? file.getAbsolutePath() : item.key).apply();
        if (file != null && item.pluginClass == remote.RemoteFilePlugin.class) {
            remote.RemoteFilePlugin.removeConfig(file, item);
        }
    }
}
