package image;

import com.galnono.android.plugin.PluginItem;

/**
 * Home items that show a picture: each is saved in the settings under its own id.
 */
public class ImagePlugin {
    public static class Item extends PluginItem.ItemInfo {
        final String id;

        public Item(String id) {
            this.id = id;
            this.key = id;
        }

        public String getId() {
            return id;
        }
    }
}
