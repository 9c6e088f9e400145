package base;

import android.view.ViewGroup;

import com.galnono.android.plugin.Plugin;
import com.galnono.android.plugin.ViewPlugin;

import browser.BookmarkBrowser;

/**
 * A built-in plug-in with its own tile and browser. initData runs when the plug-in is made.
 */
public abstract class PluginBase {
    protected BookmarkBrowser browser;

    protected PluginBase() {
        initData();
    }

    protected abstract void initData();

    public abstract Plugin.PluginEntry getInfo();

    public abstract String getTitle();

    public abstract ViewPlugin createView(ViewGroup parent);
}
