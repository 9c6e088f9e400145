package com.galnono.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnono.android.galnono.FVMainUIService;
import com.galnono.android.galnono.LauncherActivity;
import com.galnono.android.galnono.fvprocess.GalnoNoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android would: the launcher Activity, then the service it starts.
 * Run by StartMain; prints the texts of the main window and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLocalSocketImpl.class)
public class StartScreen {
    /** Starts the launcher and its service; returns the service showing the main window. */
    public static FVMainUIService start(String path) {
        // The manifest asks for legacy storage, so local folders are listed directly.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (path != null) {
            launch.setData(Uri.parse(path));
        }
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        Intent started = shadowOf(App.instance).getNextStartedService();
        FVMainUIService service = Robolectric.buildService(FVMainUIService.class, started).create().startCommand(0, 1).get();
        // the service that the main window's service started
        Intent next = shadowOf(App.instance).getNextStartedService();
        if (next != null) {
            Robolectric.buildService(GalnoNoService.class, next).create();
        }
        return service;
    }

    @Test
    public void show() throws Exception {
        FVMainUIService service = start(System.getProperty("start.path"));
        View root = service.mainWindow;
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String out = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out);
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
