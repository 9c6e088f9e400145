package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.io.InputStream;
import java.security.MessageDigest;

import app.vfs.BaseFile;

/** Shows the MD5, SHA-1 and SHA-256 of a file, computed off the UI thread. */
public class ChecksumDialog {
    private final AlertDialog dialog;
    private final BaseFile file;

    public ChecksumDialog(Context context, BaseFile file, Activity activity) {
        this.file = file;
        this.dialog = new AlertDialog.Builder(activity != null ? activity : context)
                .setTitle(file.getName())
                .setMessage("...")
                .setPositiveButton(android.R.string.ok, null)
                .create();
        if (activity == null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    public void show() {
        dialog.show();
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = compute();
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setMessage(text);
                    }
                });
            }
        }, "checksum").start();
    }

    private String compute() {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            try (InputStream in = file.getInputStream(null)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md5.update(buf, 0, n);
                    sha1.update(buf, 0, n);
                    sha256.update(buf, 0, n);
                }
            }
            return "MD5: " + hex(md5.digest()) + "\n\nSHA-1: " + hex(sha1.digest()) + "\n\nSHA-256: " + hex(sha256.digest());
        } catch (Exception e) {
            return e.toString();
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
