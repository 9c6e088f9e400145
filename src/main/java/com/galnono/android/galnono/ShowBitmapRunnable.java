package com.galnono.android.galnono;

import android.graphics.Bitmap;
import android.widget.ImageView;
import menu.MenuView;

/**
 * Shows a bitmap (such as a code made of a text) in a dialog over the main window.
 */
class ShowBitmapRunnable implements Runnable {
    final PluginHost host;
    final Bitmap bitmap;

    ShowBitmapRunnable(PluginHost host, Bitmap bitmap) {
        this.host = host;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        MenuView dialog = new MenuView(host.mainUi.getContext(), GalnoNoMainUI.accessTaskContext(host.mainUi)) {
            {
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(bitmap);
                setBody(image);
                setDefaultNegativeButton();
            }
        };
        dialog.show();
    }
}
