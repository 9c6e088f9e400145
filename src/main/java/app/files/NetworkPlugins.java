package app.files;

import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.PluginManager;

/** Which plug-ins are network places (servers and net disks). */
public class NetworkPlugins {

    /** True when the plug-in registered under id is one of the network places. */
    public static boolean isNetworkPlugin(String id) {
        PluginItem.ItemInfo info = PluginManager.find(id);
        return info != null && info.forNetwork;
    }
}
