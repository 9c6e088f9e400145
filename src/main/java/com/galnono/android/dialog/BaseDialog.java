package com.galnono.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.galnono.fvfile.R;

import app.files.ResourceHelper;
import callback.DismissCallback;
import menu.TaskContext;

/**
 * The app's dialog: a title, a body and up to three buttons (negative, middle, positive), shown
 * as a plain AlertDialog (over other apps when the Context is no Activity). A subclass may give
 * its whole content through getDialogView.
 */
public abstract class BaseDialog {
    protected final Context context;
    protected final TaskContext taskContext;
    protected final LinearLayout root;
    protected final TextView titleView;
    protected final FrameLayout bodyContainer;
    private final LinearLayout buttonBar;
    private AlertDialog dialog;
    private DismissCallback dismissListener;
    private boolean cancelable = true;
    private boolean outsideDismiss = true;

    public BaseDialog(Context context, TaskContext taskContext) {
        this.context = context;
        this.taskContext = taskContext;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        bodyContainer = new FrameLayout(context);
        root.addView(bodyContainer, new LinearLayout.LayoutParams(-1, -2));
        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(android.view.Gravity.END);
        root.addView(buttonBar, new LinearLayout.LayoutParams(-1, -2));
    }

    /** The dialog's whole content; by default the title, body and buttons. */
    public View getDialogView() {
        return root;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    /** Replaces the body. */
    public void setBodyView(View body) {
        bodyContainer.removeAllViews();
        if (body != null) {
            bodyContainer.addView(body, new FrameLayout.LayoutParams(-1, -2));
        }
    }

    private Button button(int tag, String text, final View.OnClickListener listener) {
        Button b = (Button) buttonBar.findViewWithTag(tag);
        if (b == null) {
            b = new Button(context);
            b.setTag(tag);
            // Buttons keep the order negative, middle, positive whatever order they are set in.
            int index = 0;
            while (index < buttonBar.getChildCount() && (Integer) buttonBar.getChildAt(index).getTag() < tag) {
                index++;
            }
            buttonBar.addView(b, index);
        }
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        setPositiveButton(ResourceHelper.getString(textRes), listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        button(3, text, listener);
    }

    public void setMiddleButton(int textRes, View.OnClickListener listener) {
        button(2, ResourceHelper.getString(textRes), listener);
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        button(1, ResourceHelper.getString(textRes), listener);
    }

    /** A Cancel button that closes the dialog. */
    public void setDefaultNegativeButton() {
        setNegativeButton(android.R.string.cancel, v -> dismiss());
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setEnableOutsideDismiss(boolean enable) {
        this.outsideDismiss = enable;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(enable);
        }
    }

    public void setDismissListener(DismissCallback listener) {
        this.dismissListener = listener;
    }

    protected AlertDialog getDialog() {
        if (dialog == null) {
            View content = getDialogView();
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            dialog = new AlertDialog.Builder(context).setView(content).create();
            if (!(context instanceof Activity)) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(outsideDismiss);
            dialog.setOnDismissListener(d -> {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            });
        }
        return dialog;
    }

    public void show() {
        getDialog().show();
    }

    /**
     * Shows the dialog with the given window size and place; dimBehind darkens what is under it.
     */
    public void show(WindowManager.LayoutParams params, boolean dimBehind) {
        AlertDialog d = getDialog();
        d.show();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        if (params != null) {
            lp.width = params.width;
            lp.height = params.height;
            lp.gravity = params.gravity;
            lp.x = params.x;
            lp.y = params.y;
        }
        if (dimBehind) {
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        d.getWindow().setAttributes(lp);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
