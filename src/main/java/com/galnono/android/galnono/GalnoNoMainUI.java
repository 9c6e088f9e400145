package com.galnono.android.galnono;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.galnono.window.FloatWindowManager;
import com.galnono.android.keywords.TaggedFileItem;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.widget.TagItem;

import java.util.ArrayList;
import java.util.List;

import app.files.FileOptions;
import app.vfs.BaseFile;

import filters.ItemFilter;

import listeners.ItemBinder;
import listeners.MainUIListener;

import me.gujun.android.taggroup.TagGroup;

import menu.TaskContext;

import v4.MessageListener;

/**
 * The main window's content: a title bar, the home (plug-in tiles), the keywords' tags, the path
 * bar and the current page, a listing of the current path. It creates the PluginHost that
 * plug-ins reach as App.mainController.
 */
public class GalnoNoMainUI extends LinearLayout {
    private static GalnoNoMainUI instance;
    private final TextView titleView;
    private final TextView pathView;
    private final TextView messageView;
    private final PluginArea pluginArea;
    final TagGroup tagGroup;
    public final FrameLayout contentRoot;
    public final ContainerManager containerManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MainUIListener> listeners = new ArrayList<>();
    private final List<TaggedFileItem> keywords = new ArrayList<>();
    private final List<ItemBinder> binders = new ArrayList<>();
    private final TaskContext taskContext;
    private String currentUrl;
    private boolean running = true;
    private boolean foreground;
    private boolean busy;
    private int windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    private boolean navigationVisible = true;
    private boolean multiWindow;
    private MessageListener messageListener;
    private int lastEvent;

    public GalnoNoMainUI(Context context) {
        super(context);
        instance = this;
        taskContext = new TaskContext(context, this);
        App.mainController = App.controller = new PluginHost(this);
        if (App.windowManager == null) {
            App.windowManager = new FloatWindowManager();
        }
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
        pluginArea = new PluginArea(context);
        addView(pluginArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tagGroup = new TagGroup(context, null);
        tagGroup.setOnTagClickListener(this::openKeyword);
        tagGroup.setPadding(24, 8, 24, 0);
        addView(tagGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pathView = new TextView(context);
        pathView.setTextColor(Color.DKGRAY);
        pathView.setPadding(24, 12, 24, 12);
        addView(pathView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(Color.BLACK);
        messageView.setBackgroundColor(0xFFFFF8E1);
        messageView.setPadding(24, 12, 24, 12);
        messageView.setVisibility(GONE);
        messageView.setOnClickListener(v -> answerMessage(true));
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentRoot = new FrameLayout(context);
        addView(contentRoot, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        containerManager = new ContainerManager(contentRoot);
        containerManager.add(new ContentContainerUI(context));
        pluginArea.reload(true, null);
        openUrl(AppPaths.sdcardPath, null);
    }

    public static GalnoNoMainUI getInstance() {
        return instance;
    }

    // Give PluginHost (same package) the main window's parts.
    static Context accessContext(GalnoNoMainUI ui) {
        return ui.getContext();
    }

    static Handler accessHandler(GalnoNoMainUI ui) {
        return ui.handler;
    }

    static List<MainUIListener> accessListeners(GalnoNoMainUI ui) {
        return ui.listeners;
    }

    static PluginArea accessPluginArea(GalnoNoMainUI ui) {
        return ui.pluginArea;
    }

    static void accessSetForeground(GalnoNoMainUI ui, boolean foreground) {
        ui.foreground = foreground;
    }

    static TaskContext accessTaskContext(GalnoNoMainUI ui) {
        return ui.taskContext;
    }

    static int accessWindowFlags(GalnoNoMainUI ui) {
        return ui.windowFlags;
    }

    /**
     * Opens url in the current page: a folder or any path BaseFile.createInstance knows. For the
     * url "file" the path is options' "url", and options' "url_pos_file" is marked in the list.
     */
    public void openUrl(String url, FileOptions options) {
        if ("file".equals(url) && options != null && options.get("url") instanceof String) {
            url = (String) options.get("url");
        }
        currentUrl = url;
        BaseFile shown = BaseFile.createInstance(url);
        pathView.setText(shown != null && shown.getDisplayPath() != null ? shown.getDisplayPath() : url);
        ContentContainerUI page = containerManager.getCurrent();
        if (page != null) {
            page.open(url, options);
            if (options != null && options.get("url_pos_file") instanceof String) {
                page.highlight((String) options.get("url_pos_file"));
            }
        }
    }

    public String getCurrentUrl() {
        ContentContainerUI page = containerManager.getCurrent();
        return page != null && page.getUrl() != null ? page.getUrl() : currentUrl;
    }

    public List<BaseFile> getFiles() {
        ContentContainerUI page = containerManager.getCurrent();
        return page == null ? new ArrayList<>() : page.getFiles();
    }

    public PluginArea getPluginArea() {
        return pluginArea;
    }

    public void refresh() {
        ContentContainerUI page = containerManager.getCurrent();
        if (page != null) {
            page.refresh();
        }
    }

    public void reloadHome() {
        pluginArea.reload(true, null);
    }

    public void setFilter(ItemFilter filter) {
        ContentContainerUI page = containerManager.getCurrent();
        if (page != null) {
            page.setFilter(filter);
        }
    }

    public void highlight(String path, boolean blink) {
        ContentContainerUI page = containerManager.getCurrent();
        if (page != null) {
            page.highlight(path);
        }
    }

    public void scrollList(int dy) {
        ContentContainerUI page = containerManager.getCurrent();
        if (page != null) {
            page.scrollBy(dy);
        }
    }

    /** The title bar: the subtitle after the app name, or the app name alone. */
    public void setTitleText(String subtitle) {
        String name = getContext().getString(R.string.app_name);
        titleView.setText(subtitle == null || subtitle.isEmpty() ? name : name + " - " + subtitle);
    }

    /** Shows text over the page; a click on it answers the listener with true. */
    public void showMessage(String text, MessageListener listener, boolean html, boolean backButton) {
        messageListener = listener;
        messageView.setText(html ? android.text.Html.fromHtml(text, 0) : text);
        messageView.setVisibility(VISIBLE);
    }

    public CharSequence getMessage() {
        return messageView.getVisibility() == VISIBLE ? messageView.getText() : null;
    }

    /** Closes the message and hands the answer to its listener. */
    public void answerMessage(boolean confirmed) {
        messageView.setVisibility(GONE);
        MessageListener l = messageListener;
        messageListener = null;
        if (l != null) {
            l.onResult(confirmed);
        }
    }

    /** Shows the item's tag in the tag group; a tap on it opens the item. */
    public void addKeyword(TaggedFileItem item) {
        if (!keywords.contains(item)) {
            keywords.add(item);
        }
        List<TagItem> tags = new ArrayList<>();
        for (TaggedFileItem k : keywords) {
            tags.add(new TagItem(String.valueOf(k.getTagText())));
        }
        tagGroup.setTags(tags);
    }

    void openKeyword(String tag) {
        for (TaggedFileItem k : keywords) {
            if (tag.equals(String.valueOf(k.getTagText())) && containerManager.getCurrent() != null) {
                containerManager.getCurrent().click(k);
                return;
            }
        }
    }

    /** Shows files, in their order, in the current page: a list that no path gives. */
    public void showFiles(List<BaseFile> files) {
        pathView.setText("");
        ContentContainerUI page = containerManager.getCurrent();
        if (page != null) {
            page.show(files);
        }
    }

    public List<TaggedFileItem> getKeywords() {
        return keywords;
    }

    public void bindItem(ItemBinder binder) {
        binders.add(binder);
    }

    public List<ItemBinder> getBinders() {
        return binders;
    }

    /** The blank strip above the content: the title bar's height. */
    public int getTopPaddingBlank() {
        return titleView.getHeight();
    }

    /**
     * Events from plug-ins: 201 (an item was hidden) and 100 reload the home; 800 (a workflow
     * item was removed) reloads it too and refreshes the page.
     */
    public void handleEvent(int event, FileOptions options) {
        lastEvent = event;
        if (event == 201 || event == 100 || event == 800) {
            pluginArea.reload(true, null);
        }
        if (event == 800) {
            refresh();
        }
    }

    public int getLastEvent() {
        return lastEvent;
    }

    public boolean isCurrentPlugin(PluginItem plugin) {
        ContentContainerUI page = containerManager.getCurrent();
        return page != null && page.getCurrPlugin() == plugin;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isForeground() {
        return foreground;
    }

    /** Tells the listeners the window changed. */
    public void notifyListeners() {
        for (MainUIListener l : new ArrayList<>(listeners)) {
            l.onChanged(currentUrl);
        }
    }

    public void setVisibilityFlags(boolean navigation, boolean multiWindow) {
        navigationVisible = navigation;
        this.multiWindow = multiWindow;
        titleView.setVisibility(navigation ? VISIBLE : GONE);
    }

    public void stop() {
        running = false;
    }
}
