package app.files;

import android.os.Handler;
import android.os.Looper;

import com.galnono.android.App;

/**
 * Shows a short message on screen, from any thread.
 */
public abstract class Toast {
    /** duration: 0 short, 1 long. */
    public static void show(final String text, final int duration) {
        if (App.context == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(App.context, text,
                        duration == 0 ? android.widget.Toast.LENGTH_SHORT : android.widget.Toast.LENGTH_LONG).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void show(int resId, int duration) {
        if (App.context == null) {
            return;
        }
        show(App.context.getString(resId), duration);
    }

    public static void showMessage(String text, int duration) {
        show(text, duration);
    }

    public static void showMessage(int resId, int duration) {
        show(resId, duration);
    }
}
