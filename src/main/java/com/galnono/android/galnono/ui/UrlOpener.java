package com.galnono.android.galnono.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.files.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

import menu.MenuView;
import menu.TaskContext;

/**
 * The "open with" / "share via" chooser: lists the apps that take the intent. A pick goes to the
 * target listener; the cancel button to the cancel listener; the dismiss listener is told when
 * the chooser closes either way.
 */
public class UrlOpener extends MenuView {
    public interface OnTargetListener {
        void onTarget(PluginRegistry.ResolverInfo target);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    final List<ResolveInfo> apps = new ArrayList<>();
    Intent intent;
    boolean autoClose;
    OnTargetListener targetListener;
    OnCancelListener cancelListener;

    public UrlOpener(Context context) {
        super(context, new TaskContext(context));
    }

    public void show(Intent intent, boolean autoClose, String label, boolean needConfirm, int maxHeight,
                     OnTargetListener target, OnDismissListener dismiss, OnCancelListener cancel) {
        this.intent = intent;
        this.autoClose = autoClose;
        this.targetListener = target;
        this.cancelListener = cancel;
        setDismissListener(dismiss);
        setTitle(label);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        PackageManager pm = getContext().getPackageManager();
        Intent query = new Intent(intent);
        if (query.getAction() == null) {
            query.setAction(Intent.ACTION_VIEW);
        }
        apps.clear();
        apps.addAll(pm.queryIntentActivities(query, 0));
        for (int i = 0; i < apps.size(); i++) {
            final int index = i;
            TextView row = new TextView(getContext());
            row.setText(apps.get(i).loadLabel(pm));
            row.setTextColor(Color.BLACK);
            row.setPadding(24, 18, 24, 18);
            row.setOnClickListener(v -> choose(index));
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        setBody(scroll);
        addButton(getContext().getString(android.R.string.cancel), v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        });
        show();
    }

    public List<ResolveInfo> getApps() {
        return apps;
    }

    /** Picks the app at index: the target listener gets it, then the chooser closes. */
    public void choose(int index) {
        ResolveInfo ri = apps.get(index);
        PluginRegistry.ResolverInfo target = new PluginRegistry.ResolverInfo("N", ri.activityInfo.packageName,
                ri.activityInfo.name, intent.getAction(), null);
        dismiss();
        if (targetListener != null) {
            targetListener.onTarget(target);
        }
    }
}
