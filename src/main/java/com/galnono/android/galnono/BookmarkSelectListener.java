package com.galnono.android.galnono;

import callback.DataCallback;
import chooser.BookmarkChooser;

/**
 * Hands the paths picked in a BookmarkChooser to the callback (TRUE, list of paths).
 */
class BookmarkSelectListener extends FileChooserSelectListener {

    BookmarkSelectListener(PluginHost host, DataCallback callback, BookmarkChooser chooser) {
        super(host, callback, chooser);
    }
}
