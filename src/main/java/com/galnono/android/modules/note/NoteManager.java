package com.galnono.android.modules.note;

import com.galnono.android.AppPaths;

import java.io.File;
import java.io.IOException;

/**
 * Notes are text files in the notes folder under the app's folder.
 */
public class NoteManager {
    public static File getNotesDir() {
        return new File(AppPaths.appRootDir, "notes");
    }

    /** Makes an empty note named name (".txt" added); false when it exists or can't be made. */
    public static boolean create(String name) {
        if (name == null || name.trim().isEmpty() || name.contains("/")) {
            return false;
        }
        File dir = getNotesDir();
        dir.mkdirs();
        try {
            return new File(dir, name.endsWith(".txt") ? name : name + ".txt").createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
