package com.galnono.android.galnono;

import callback.DataCallback;
import chooser.FilterFileChooser;

/**
 * Hands the paths picked in a FilterFileChooser to the callback (TRUE, list of paths).
 */
class FilterChooserSelectListener extends FileChooserSelectListener {

    FilterChooserSelectListener(PluginHost host, DataCallback callback, FilterFileChooser chooser) {
        super(host, callback, chooser);
    }
}
