/*
 * Installs APK files through Android's PackageInstaller session API and reports the outcome as
 * toasts. installApk streams one file into a new session. It hands .apks bundles to installApks,
 * which unzips them to a temporary folder and passes the contents to installFiles. installFiles
 * writes each .apk entry into one shared session through writeSession and commits it through
 * commitSession. Each commit carries an IntentSender whose broadcast reaches the static receiver,
 * which starts the user confirmation or shows a success or failure toast.
 */
package app.files;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.BaseBundle;

import receiver.InstallReceiver;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.FooActionReceiver;

import app.vfs.BaseFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import com.galnono.android.galnono.fvfile.R;

public abstract class InstallHelper {
    private static volatile boolean busy = false;

    /**
     * Handles the completion broadcast built by createIntentSender. The extra stored under the
     * action name carries the name passed in by the caller, which is shown on success.
     */
    private static InstallReceiver receiver = new InstallReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.galnono.android.intent.INSTALL_COMPLETE")) {
                BaseBundle extras = intent.getExtras();

                int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
                String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
                Logger.log("FVPackageInstaller", "receive install complete " +
                        intent.getStringExtra("com.galnono.android.intent.INSTALL_COMPLETE") + ", status " + status + ", message:" + message);


                // Cases match by value, so placing default before the later cases does not change
                // which branch runs.
                switch (status) {
                    case PackageInstaller.STATUS_PENDING_USER_ACTION:
                        // The user has to confirm the install.
                        Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                        // Starts the system's confirmation screen for the pending install, using
                        // the application context.
                        DrawableUtils.startActivity(App.context, confirmIntent);
                        break;
                    default:
                        Toast.show(ResourceHelper.getString(R.string.task_fail) + ", status " + status, 1);
                        break;
                    case PackageInstaller.STATUS_FAILURE_STORAGE:
                        Toast.show(ResourceHelper.getString(R.string.task_fail) + " : " + ResourceHelper.getString(R.string.low_memory), 1);
                        break;
                    case PackageInstaller.STATUS_SUCCESS: {
                        String res = extras.getString("com.galnono.android.intent.INSTALL_COMPLETE");
                        // A success broadcast without the name extra shows no toast.
                        if (res != null)
                            Toast.show(ResourceHelper.getString(R.string.task_success) + " : " + res, 1);
                        break;
                    }

                }
            }
        }
    };

    static {
        // Registering in the static initializer makes the receiver active as soon as the class is
        // first used, before any session can be committed.
        FooActionReceiver.register(receiver);
    }

    /**
     * Commits a session that writeSession has already filled. An IOException is logged and shown
     * as a failure toast.
     */
    private static void commitSession(int sessionId, String msg) {
        PackageInstaller packageInstaller = App.context.getPackageManager().getPackageInstaller();
        try {
            Logger.log("FVPackageInstaller", "commitSession " + msg);
            // The session is reopened by id because writeSession closes its own handle after each
            // file. The finally block releases this handle once commit has been requested, even if
            // commit throws.
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            try {
                session.commit(createIntentSender(App.context, sessionId, msg));
            } finally {
                session.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.show(R.string.task_fail, 1);
        }

    }

    private static IntentSender createIntentSender(Context context, int sessionId, String msg) {
        Intent i = new Intent("com.galnono.android.intent.INSTALL_COMPLETE");
        i.putExtra("com.galnono.android.intent.INSTALL_COMPLETE", msg);
        // From API 31 a PendingIntent must declare its mutability. FLAG_MUTABLE lets the installer
        // add the status extras that the receiver reads.
        int flags = 0;
        if (AndroidVersion.getSdkInt() >= 31) {
            flags = PendingIntent.FLAG_MUTABLE;
        }

        // Limiting the intent to this package means only this app's receivers get the broadcast.
        i.setPackage(App.context.getPackageName());
        // The session id is used as the request code, so concurrent sessions get distinct
        // PendingIntents and do not overwrite each other's extras.
        PendingIntent p = PendingIntent.getBroadcast(context, sessionId, i, flags);
        return p.getIntentSender();
    }

    public static void installApks(String path, String name) {
        try {
            BaseFile tmp = BaseFile.createInstance(AppPaths.tmpDir + "/apks/");
            if (!tmp.exists())
                tmp.mkdirs();
            Toast.show(R.string.msg_waiting, 0);
            // The folder is emptied before unzipping so files left from an earlier bundle are not
            // installed.
            CacheCleaner.clean(tmp);
            ZipUtils.unzip(path, tmp);
            List<BaseFile> apks = tmp.list();
            // tmp.list() may include files other than APKs; installFiles keeps only names ending
            // in .apk.
            installFiles(apks, name);

            // Cleaning after installFiles returns is possible because writeSession has already
            // copied every file into the session.
            CacheCleaner.clean(tmp);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.show(R.string.task_fail, 1);
        }
    }

    public static void installApk(String path, String name) {
        if (busy) {
            Toast.show(R.string.try_later, 1);
            return;
        }

        // The bundle check is a case-sensitive suffix match on the path.
        if (path.endsWith(".apks")) {
            installApks(path, name);
            return;
        }

        InputStream in = null;
        OutputStream out = null;
        PackageInstaller.Session session = null;
        try {
            in = BaseFile.createInstance(path).getInputStream(null);
            PackageInstaller packageInstaller = App.context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);

            int sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);
            // A length of -1 tells the session that the total size is unknown, so the stream may
            // be of any length.
            out = session.openWrite("galnoNo", 0, -1);
            byte[] buffer = new byte[65536];
            int c;
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            // fsync persists the written bytes to the session before the stream is closed and the
            // commit begins.
            session.fsync(out);
            in.close();
            out.close();


            session.commit(createIntentSender(App.context, sessionId, name));
            session.close();
        } catch (Exception e) {
            e.printStackTrace();
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
            // On failure the session is abandoned so its staged data is discarded. Errors from
            // abandon are ignored so that close, the report and the toast still run.
            if (session != null) {
                try {
                    session.abandon();
                } catch (Exception ignored) {
                }
                session.close();
            }
            ErrorReporter.report(e);
            Toast.show(R.string.task_fail, 1);
        }
    }

    public static void installFiles(List apkFiles, String name) {
        if (busy) {
            Toast.show(R.string.try_later, 1);
            return;
        }

        int sessionId = -1;
        try {
            PackageInstaller packageInstaller = App.context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);

            sessionId = packageInstaller.createSession(params);
            // Every APK goes into the same session, so base and split APKs are committed together
            // as one install.
            for (BaseFile f : (List<BaseFile>) apkFiles) {
                if (f.getName().endsWith(".apk"))
                    writeSession(sessionId, f);
            }

            commitSession(sessionId, name);
        } catch (Exception e) {
            e.printStackTrace();
            if (sessionId != -1) {
                try {
                    App.context.getPackageManager().getPackageInstaller().abandonSession(sessionId);
                } catch (Exception ignored) {
                }
            }
            ErrorReporter.report(e);
            Toast.show(R.string.task_fail, 1);
        }
    }

    /**
     * Opens its own handle on the given session, copies the file in 64 KiB chunks and closes the
     * handle. The session itself stays open for further writes and the commit.
     */
    private static void writeSession(int sessionId, BaseFile file) {
        Logger.log("FVPackageInstaller", "writeSession " + file.getName());
        PackageInstaller packageInstaller = App.context.getPackageManager().getPackageInstaller();
        InputStream in = null;
        OutputStream out = null;
        PackageInstaller.Session session = null;
        try {
            in = file.getInputStream(null);

            session = packageInstaller.openSession(sessionId);
            // Each file is written under its own name, which must be unique within the session,
            // and file.length() declares its expected size.
            out = session.openWrite(file.getName(), 0, file.length());
            byte[] buffer = new byte[65536];
            int c;
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            session.fsync(out);
            in.close();
            out.close();
            session.close();
        } catch (Exception e) {
            e.printStackTrace();
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
            if (session != null)
                session.close();
        }
    }

}
