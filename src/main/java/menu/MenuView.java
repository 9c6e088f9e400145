package menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.vfs.BaseFile;

import java.util.List;

/**
 * A dialog shown over the floating main window: a title, a body and a row of buttons. The
 * pickers (file, picture, media, bookmark, app, workflow, preview, value) are MenuViews.
 */
public class MenuView extends LinearLayout {
    /** Told when the dialog goes away without a choice. */
    public interface OnDismissListener {
        void onDismiss();
    }

    /** Told the files a picker hands back. */
    public interface OnSelectListener {
        void onSelected(List<BaseFile> files);
    }

    protected final TaskContext task;
    protected final TextView titleView;
    protected final FrameLayout body;
    protected final LinearLayout buttons;
    protected OnDismissListener dismissListener;
    protected boolean shown;

    public MenuView(Context context, TaskContext task) {
        super(context);
        this.task = task;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        body = new FrameLayout(context);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    protected void setBody(View view) {
        body.removeAllViews();
        body.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public Button setPositiveButton(String text, View.OnClickListener listener) {
        return addButton(text, listener);
    }

    public Button setPositiveButton(int textRes, View.OnClickListener listener) {
        return addButton(getContext().getString(textRes), listener);
    }

    /** A cancel button that closes the dialog. */
    public Button setDefaultNegativeButton() {
        return addButton(getContext().getString(android.R.string.cancel), v -> dismiss());
    }

    protected Button addButton(String text, View.OnClickListener listener) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(listener);
        buttons.addView(b);
        return b;
    }

    /** The button that shows text, or null. */
    public Button getButton(String text) {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            if (text.contentEquals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    public void setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void show() {
        if (shown) {
            return;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                0, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.CENTER;
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).addView(this, lp);
        shown = true;
    }

    public boolean isShowing() {
        return shown;
    }

    /** Closes after a choice was made: the dismiss listener (told of cancels) is not told. */
    public void close() {
        OnDismissListener l = dismissListener;
        dismissListener = null;
        dismiss();
        dismissListener = l;
    }

    /** Closes; the dismiss listener is told (the dialog was cancelled). */
    public void dismiss() {
        if (!shown) {
            return;
        }
        shown = false;
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
