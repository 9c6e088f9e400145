package app.recorder;

import com.galnono.android.AppPaths;

import java.io.File;

/** The recorded action sequences, one file each in the recordings folder of the app's root. */
public class ActionRecorder {

    public static File getDir() {
        return new File(AppPaths.appRootDir, "recordings");
    }

    public static int getCount() {
        String[] names = getDir().list();
        return names == null ? 0 : names.length;
    }
}
