package com.galnono.android.galnono.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnono.android.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.vfs.BaseFile;

import menu.TaskContext;

/**
 * The main window's background picture, kept as bg.png in the app's files.
 */
public class BackgroundSettings {
    /** Told the picture loadBackground decoded (null when it could not). */
    public interface LoadListener {
        void onLoaded(Bitmap bitmap);
    }

    private static BackgroundSettings instance;
    private Bitmap background;

    public static synchronized BackgroundSettings getInstance() {
        if (instance == null) {
            instance = new BackgroundSettings();
        }
        return instance;
    }

    File file() {
        return new File(App.context.getFilesDir(), "bg.png");
    }

    public Bitmap getBackground() {
        if (background == null && file().exists()) {
            background = BitmapFactory.decodeFile(file().getAbsolutePath());
        }
        return background;
    }

    /** Uses bitmap as the background; with save it is also written for later runs. */
    public void setBackground(Bitmap bitmap, boolean save) {
        background = bitmap;
        if (save && bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(file())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Decodes the picture at path (a GIF gives its first frame) off the main thread. */
    public void loadBackground(Context context, LoadListener listener, String path, TaskContext task) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = BaseFile.createInstance(path).getInputStream(null)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            App.mainHandler.post(() -> listener.onLoaded(result));
        }, "background").start();
    }
}
