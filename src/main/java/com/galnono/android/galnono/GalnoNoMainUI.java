package com.galnono.android.galnono;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.AppPaths;
import com.galnono.android.galnono.fvfile.R;

/**
 * The main window's content: a title bar over the current page.
 */
public class GalnoNoMainUI extends LinearLayout {
    private static GalnoNoMainUI instance;
    private final TextView titleView;
    private final TextView pathView;
    private String currentUrl;

    public GalnoNoMainUI(Context context) {
        super(context);
        instance = this;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setText(R.string.app_name);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0xFF3F51B5);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(24, 24, 24, 24);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pathView = new TextView(context);
        pathView.setTextColor(Color.DKGRAY);
        pathView.setPadding(24, 12, 24, 12);
        addView(pathView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        openUrl(AppPaths.sdcardPath, null);
    }

    public static GalnoNoMainUI getInstance() {
        return instance;
    }

    public void openUrl(String url, Object options) {
        currentUrl = url;
        pathView.setText(url);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }
}
