package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.system.Os;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridLayout;

import app.files.Toast;
import app.vfs.BaseFile;
import callback.DismissCallback;

/**
 * Edits a file's rwx bits for owner, group and others (a grid of nine boxes), and applies them
 * with chmod when confirmed.
 */
public class PermissionDialog {
    private static final String LETTERS = "rwxrwxrwx";
    private final AlertDialog dialog;
    private final CheckBox[] boxes = new CheckBox[9];
    private DismissCallback dismissCallback;

    public PermissionDialog(Context context, final BaseFile file, Activity activity) {
        Context c = activity != null ? activity : context;
        GridLayout grid = new GridLayout(c);
        grid.setColumnCount(3);
        String perm = file.getPermission();
        // "drwxr-xr-x" and "rwxr-xr-x" both end in the nine bits.
        String bits = perm.length() >= 9 ? perm.substring(perm.length() - 9) : "---------";
        for (int i = 0; i < 9; i++) {
            boxes[i] = new CheckBox(c);
            boxes[i].setText(String.valueOf(LETTERS.charAt(i)));
            boxes[i].setChecked(bits.charAt(i) != '-');
            grid.addView(boxes[i]);
        }
        dialog = new AlertDialog.Builder(c)
                .setTitle(file.getName())
                .setView(grid)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        apply(file);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
        if (activity == null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    private void apply(BaseFile file) {
        int mode = 0;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            mode = (mode << 1) | (boxes[i].isChecked() ? 1 : 0);
            text.append(boxes[i].isChecked() ? LETTERS.charAt(i) : '-');
        }
        try {
            Os.chmod(file.getAbsolutePath(), mode);
            String old = file.getPermission();
            file.setPermission(old.length() > 9 ? old.substring(0, old.length() - 9) + text : text.toString());
        } catch (Exception e) {
            Toast.showMessage(e.getMessage(), 1);
        }
    }

    public void setOnDismissListener(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    public void show() {
        dialog.show();
    }
}
