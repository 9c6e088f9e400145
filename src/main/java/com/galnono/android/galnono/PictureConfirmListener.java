package com.galnono.android.galnono;

import callback.DataCallback;
import chooser.PictureChooserDialog;

/** The positive button of a PictureChooserDialog. */
class PictureConfirmListener extends ChooserConfirmListener {

    PictureConfirmListener(PluginHost host, PictureChooserDialog dialog, DataCallback callback) {
        super(host, dialog, callback);
    }
}
