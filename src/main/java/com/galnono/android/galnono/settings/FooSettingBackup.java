package com.galnono.android.galnono.settings;

import com.galnono.android.App;
import com.galnono.android.task.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.vfs.BaseFile;

import menu.TaskContext;

/**
 * Backs up the app's settings (its shared preference files) into a zip, and restores them.
 */
public class FooSettingBackup {
    static File prefsDir() {
        return new File(App.context.getApplicationInfo().dataDir, "shared_prefs");
    }

    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /** Writes every preference file into the zip named by setTarget. */
    public static class BackupTask extends Task {
        String target;

        public BackupTask(TaskContext context) {
            super(context);
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getTarget() {
            return target;
        }

        @Override
        protected boolean task() {
            File[] files = prefsDir().listFiles();
            File out = new File(target);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
                if (files != null) {
                    for (File f : files) {
                        zip.putNextEntry(new ZipEntry(f.getName()));
                        try (InputStream in = new FileInputStream(f)) {
                            copy(in, zip);
                        }
                        zip.closeEntry();
                    }
                }
                return true;
            } catch (Exception e) {
                setTaskResult(1, e.getMessage());
                return false;
            }
        }
    }

    /** Puts the preference files of a backup zip back in place. */
    public static class RestoreTask extends Task {
        final BaseFile source;

        public RestoreTask(TaskContext context, BaseFile source) {
            super(context);
            this.source = source;
        }

        @Override
        protected boolean task() {
            File dir = prefsDir();
            dir.mkdirs();
            try (ZipInputStream zip = new ZipInputStream(source.getInputStream(null))) {
                ZipEntry e;
                while ((e = zip.getNextEntry()) != null) {
                    String name = new File(e.getName()).getName();
                    if (e.isDirectory() || !name.endsWith(".xml")) {
                        continue;
                    }
                    try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                        copy(zip, out);
                    }
                }
                return true;
            } catch (Exception ex) {
                setTaskResult(1, ex.getMessage());
                return false;
            }
        }
    }
}
