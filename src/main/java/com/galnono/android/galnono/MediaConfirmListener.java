package com.galnono.android.galnono;

import callback.DataCallback;
import chooser.MediaChooser;

/** The positive button of a MediaChooser. */
class MediaConfirmListener extends ChooserConfirmListener {

    MediaConfirmListener(PluginHost host, MediaChooser dialog, DataCallback callback) {
        super(host, dialog, callback);
    }
}
