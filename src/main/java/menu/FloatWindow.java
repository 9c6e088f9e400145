package menu;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galnono.android.plugin.PluginItem;

/**
 * A floating window: a progress bar over the content, an adjust-size handle, and the plug-in
 * whose page it shows.
 */
public class FloatWindow extends LinearLayout {
    protected final FrameLayout content;
    protected final ProgressBar progressBar;
    protected final ImageView adjustSizeIcon;
    protected PluginItem currentPlugin;
    protected boolean paused;

    public FloatWindow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        adjustSizeIcon = new ImageView(context);
        adjustSizeIcon.setImageResource(android.R.drawable.ic_menu_crop);
        adjustSizeIcon.setVisibility(GONE);
        addView(adjustSizeIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public PluginItem getCurrentWindowPlugin() {
        return currentPlugin;
    }

    public void setCurrentWindowPlugin(PluginItem plugin) {
        currentPlugin = plugin;
    }

    public void setAdjustSizeIconVisibility(boolean visible) {
        adjustSizeIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /** A progress between 0 and 99 shows the bar; 100 or more, or a negative one, hides it. */
    public void setProgress(int progress) {
        progressBar.setProgress(Math.max(0, Math.min(progress, 100)));
        progressBar.setVisibility(progress >= 0 && progress < 100 ? VISIBLE : GONE);
    }

    /** The window loses the input: the soft keyboard goes and the window counts as paused. */
    public void pause() {
        hideInput();
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        View focus = findFocus();
        if (focus != null) {
            focus.clearFocus();
        }
    }

    /** Shows view as the window's content. */
    public void showView(View view) {
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public View getContentRoot() {
        return content;
    }
}
