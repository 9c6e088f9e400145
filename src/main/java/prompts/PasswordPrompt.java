package prompts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import com.galnono.android.App;

import java.util.concurrent.CountDownLatch;

/**
 * Asks for an archive password. showAndWait() shows the dialog on the main thread and blocks the
 * calling task thread until the user confirms or cancels.
 */
public class PasswordPrompt {
    private String title;
    private String password;
    private boolean cancelled = false;
    private CountDownLatch answered;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPassword() {
        return password;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void finish(String value, boolean cancel) {
        password = value;
        cancelled = cancel;
        answered.countDown();
    }

    public void showAndWait() {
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
            finish(null, true);
        }
    }

    private void show() {
        Context context = App.context;
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish(input.getText().toString(), false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish(null, true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        finish(null, true);
                    }
                })
                .create();
        if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= 26) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }
}
