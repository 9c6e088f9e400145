package app.plugins;

import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.PluginManager;

import app.shortcut.AppShortcut;

/** The home item of a plug-in action. */
public class PluginFactory {

    /**
     * The plug-in that the shortcut names (its class name is the plug-in's id), made visible so
     * that selecting it puts it on the home; null when no such plug-in is registered.
     */
    public static PluginItem.ItemInfo fromAction(Object action) {
        PluginItem.ItemInfo info = PluginManager.find(((AppShortcut) action).className);
        if (info != null) {
            info.setVisible(true);
        }
        return info;
    }
}
