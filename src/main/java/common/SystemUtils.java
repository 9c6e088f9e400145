package common;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.galnono.GalnoNoMainUI;

import java.io.File;
import java.util.ArrayList;

import menu.TaskContext;

/**
 * Small system helpers of the main window: threads, the temp folder, starting activities.
 */
public class SystemUtils {
    static int statusCode;

    /** The task host of the main window, or of the app when the window is not there. */
    public static TaskContext getUiContext() {
        GalnoNoMainUI ui = GalnoNoMainUI.getInstance();
        return ui != null ? new TaskContext(ui.getContext(), ui) : new TaskContext(App.context);
    }

    public static void ensureTempDir() {
        new File(AppPaths.tmpDir).mkdirs();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The result code of the last activity start: 0 started, 1 failed. */
    public static int getStatusCode() {
        return statusCode;
    }

    public static Intent createViewIntent(String path, String mime) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path), mime);
        return i;
    }

    public static void startActivity(Context context, Intent intent) {
        startActivity(context, intent, null, false);
    }

    /** Starts intent as a new task; selection (paths or URLs) goes along as clip data. */
    public static void startActivity(Context context, Intent intent, ArrayList selection, boolean grant) {
        try {
            if (selection != null && !selection.isEmpty()) {
                ClipData clip = ClipData.newRawUri(null, toUri(String.valueOf(selection.get(0))));
                for (int i = 1; i < selection.size(); i++) {
                    clip.addItem(new ClipData.Item(toUri(String.valueOf(selection.get(i)))));
                }
                intent.setClipData(clip);
            }
            if (grant) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            statusCode = 0;
        } catch (Exception e) {
            e.printStackTrace();
            statusCode = 1;
        }
    }

    static Uri toUri(String p) {
        return p.startsWith("/") ? Uri.fromFile(new File(p)) : Uri.parse(p);
    }
}
