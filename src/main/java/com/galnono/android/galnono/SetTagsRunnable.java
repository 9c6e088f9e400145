package com.galnono.android.galnono;

import com.galnono.android.keywords.TaggedFileItem;
import java.util.List;

/**
 * Adds the tagged items to the main window's keywords.
 */
class SetTagsRunnable implements Runnable {
    final PluginHost host;
    final List tags;

    SetTagsRunnable(PluginHost host, List tags) {
        this.host = host;
        this.tags = tags;
    }

    @Override
    public void run() {
        for (Object tag : tags) {
            host.mainUi.addKeyword((TaggedFileItem) tag);
        }
    }
}
