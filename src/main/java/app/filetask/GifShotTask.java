/*
 * Base for tasks that produce a GIF, and builds their output path: a name taken from the local
 * time, placed under the configured shot folder or under a default folder when that setting is
 * absent.
 */
package app.filetask;

import com.galnono.android.AppSettings;
import com.galnono.android.task.Task;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.files.PathUtils2;

import menu.TaskContext;

public abstract class GifShotTask extends Task {

    public GifShotTask(TaskContext taskContext) {
        super(taskContext);
    }

    public static String buildShotPath() {
        String name = "Gif_" + timestamp() + ".gif";
        String path = AppSettings.getInstance().getString("s_shot_location", PathUtils2.getDefaultShotDir());
        return PathUtils2.appendSlash(path) + name;
    }

    private static String pad2(int n) {
        // Pads to two digits, so 7 gives "07"; a four-digit year passes through unchanged.
        return (n < 10 ? "0" : "") + n;
    }

    private static String timestamp() {
        Calendar cal = new GregorianCalendar();
        // Calendar months count from zero, hence the added one.
        return pad2(cal.get(Calendar.YEAR))
                + pad2(cal.get(Calendar.MONTH) + 1)
                + pad2(cal.get(Calendar.DAY_OF_MONTH))
                + pad2(cal.get(Calendar.HOUR_OF_DAY))
                + pad2(cal.get(Calendar.MINUTE))
                + pad2(cal.get(Calendar.SECOND));
    }

    public abstract String getShotSource();
}
