package actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.vfs.BaseFile;

/**
 * The "target already exists" prompt of the copy, move, backup and extract tasks. The task thread
 * sets the conflict up, then blocks in askUser() until the user picks an answer in the dialog:
 * 1 overwrite, 2 skip, 3 cancel, 4 resume (offered only when resuming is possible), 5 rename.
 * With "apply to all" ticked, later conflicts get the same answer without a dialog.
 * decision, choice and action hold the same answer under the names the tasks read.
 */
public class ArchiveListCommand {
    public boolean applyToAll = false;
    public int decision = 0;
    public boolean decided = false;
    public int choice = 0;
    public int action = 0;

    private String destPath;
    private boolean canResume;
    private AlertDialog dialog;
    private CountDownLatch answered;

    public void setConflict(String destPath, boolean canResume, BaseFile source, BaseFile target) {
        this.destPath = destPath;
        this.canResume = canResume;
    }

    public void prepare(String destPath, boolean canResume, BaseFile source, BaseFile target) {
        setConflict(destPath, canResume, source, target);
    }

    /**
     * params: destination path, Boolean resume possible, source, target.
     */
    public void setParams(Object[] params) {
        setConflict((String) params[0], Boolean.TRUE.equals(params[1]), (BaseFile) params[2], (BaseFile) params[3]);
    }

    private void answer(int value, boolean all) {
        decision = choice = action = value;
        applyToAll = all;
        decided = true;
        answered.countDown();
    }

    public void askUser() {
        if (decided && applyToAll) {
            choice = action = decision;
            return;
        }
        answered = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
        try {
            answered.await();
        } catch (InterruptedException e) {
            answer(3, false);
        }
    }

    public void waitForChoice() {
        askUser();
    }

    public void resolve() {
        askUser();
    }

    public void showAndWait() {
        askUser();
    }

    private void show() {
        Context context = App.context;
        final List<Integer> codes = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        codes.add(1);
        labels.add(context.getString(R.string.conflict_overwrite));
        codes.add(2);
        labels.add(context.getString(R.string.conflict_skip));
        if (canResume) {
            codes.add(4);
            labels.add(context.getString(R.string.conflict_resume));
        }
        codes.add(5);
        labels.add(context.getString(R.string.conflict_rename));
        codes.add(3);
        labels.add(context.getString(R.string.conflict_cancel));
        final CheckBox all = new CheckBox(context);
        all.setText(R.string.conflict_apply_all);
        dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.conflict_title) + "\n" + destPath)
                .setView(all)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        answer(codes.get(which), all.isChecked());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        answer(3, false);
                    }
                })
                .create();
        if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= 26) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }

    public void close() {
        final AlertDialog d = dialog;
        dialog = null;
        if (d != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    d.dismiss();
                }
            });
        }
    }

    public void release() {
        close();
    }
}
