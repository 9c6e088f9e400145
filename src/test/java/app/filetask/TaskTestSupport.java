package app.filetask;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.galnono.android.task.Task;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Small file and dialog helpers shared by the task tests. */
public class TaskTestSupport {

    /**
     * A new empty folder on shared storage, where the media index and the volume rules apply; the
     * storage is legacy, as the manifest asks, so local files are reached directly.
     */
    public static File storage(String name) {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File dir = new File(Environment.getExternalStorageDirectory(), "tasktest/" + name);
        dir.mkdirs();
        return dir;
    }

    public static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the task synchronously on a thread of its own, so prompts can be answered here. */
    public static Thread runOffMain(final Task task) {
        Thread t = new Thread(() -> task.start(false, false));
        t.start();
        return t;
    }

    /** Waits for the next prompt dialog on the main looper and returns it. */
    public static AlertDialog awaitDialog(AlertDialog previous) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d != previous && d.isShowing()) {
                return d;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no prompt shown");
    }

    /** Picks list item index of the conflict prompt, ticking "apply to all" first when asked. */
    public static AlertDialog answerConflict(int index, boolean applyToAll) throws Exception {
        AlertDialog d = awaitDialog(null);
        CheckBox all = (CheckBox) findView(d.getWindow().getDecorView(), CheckBox.class);
        all.setChecked(applyToAll);
        shadowOf(d).clickOnItem(index);
        return d;
    }

    public static View findView(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = findView(((ViewGroup) v).getChildAt(i), type);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Joins the task thread while letting the main looper run. */
    public static void finish(Thread t) throws Exception {
        for (int i = 0; i < 1000 && t.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(10);
        }
        if (t.isAlive()) {
            throw new AssertionError("task did not end");
        }
    }
}
