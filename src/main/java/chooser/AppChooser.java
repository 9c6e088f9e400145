package chooser;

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
 * Lists the apps that can take intent and lets the user pick one. The files the intent is for
 * are kept for the caller. With exclude given, those package names are left out.
 */
public class AppChooser extends MenuView {
    final int type;
    final List files;
    final Intent intent;
    final List<ResolveInfo> apps = new ArrayList<>();
    ResolveInfo chosen;

    public AppChooser(Context context, TaskContext task, int type, List files, Intent intent, List exclude) {
        super(context, task);
        this.type = type;
        this.files = files;
        this.intent = intent;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setBody(scroll);
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
            if (exclude != null && exclude.contains(ri.activityInfo.packageName)) {
                continue;
            }
            apps.add(ri);
            TextView row = new TextView(context);
            row.setText(ri.loadLabel(pm));
            row.setTextColor(Color.BLACK);
            row.setPadding(24, 18, 24, 18);
            row.setOnClickListener(v -> {
                for (int i = 0; i < list.getChildCount(); i++) {
                    list.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
                v.setBackgroundColor(0xFFBBDEFB);
                chosen = ri;
            });
            list.addView(row);
        }
    }

    public List<ResolveInfo> getApps() {
        return apps;
    }

    public void choose(int index) {
        chosen = apps.get(index);
    }

    /** The picked app as the intent target, or null. */
    public PluginRegistry.ResolverInfo getChosen() {
        if (chosen == null) {
            return null;
        }
        return new PluginRegistry.ResolverInfo("N", chosen.activityInfo.packageName, chosen.activityInfo.name, intent.getAction(), null);
    }

    public List getFiles() {
        return files;
    }

    public Intent getIntent() {
        return intent;
    }
}
