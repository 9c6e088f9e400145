/*
 * Declares the operations a controller implementation must provide; the interface itself holds no
 * state or logic, so behaviour, threading and call order are set by whatever implements it.
 * HomeViewPlugin's popup actions call onItemSelected and onEventAt on App.mainController.
 */
package com.galnono.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import callback.DataCallback;
import callback.DismissCallback;
import callback.CompletionCallback;
import callback.ServiceListener;
import callback.ShareCallback;
import callback.ContentHolder;

import com.galnono.android.FooInternalUI;
import com.galnono.android.keywords.TaggedFileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import app.files.FileOptions;
import app.files.PluginRegistry;
import app.files.PropertyMap;

import app.vfs.BaseFile;

import filters.ItemFilter;

import app.filter.FileFilter;

import menu.FloatWindow;
import menu.ListPopup;
import menu.MenuView;
import menu.TaskContext;

import listeners.MainUIListener;
import listeners.ItemBinder;

import app.vfs.DeleteCallback;

import workflow.WorkflowInfo;

import v4.MessageListener;

public interface MainController {
    Point getDisplaySize();

    void removeItem(String id);

    void addPanel(ServiceListener panel);

    void showItems(List items, DataCallback callback);

    void setHistory(List data);

    void addViewAt(View view, int index);

    void openSearch(String cmd, DataCallback callback, TaskContext context);

    /**
     * HomeViewPlugin calls this from its Shortcut popup entry, passing that tile's own item info.
     */
    void onItemSelected(PluginItem.ItemInfo item);

    int resolveAction(FloatWindow file, String path);

    void addShortcut(String key, int upperLimit, int align, int mode, String text, boolean center, DataCallback callback);

    void setFilter(ItemFilter filter);

    void setSelection(List positions);

    void openPage(int pos, DataCallback callback);

    void dismiss();

    void addKeyword(TaggedFileItem keyword);

    void startActivitySafe(Context context, Intent intent, boolean newTask);

    void runTask(ItemFilter filter, TaskContext context, int mode, DataCallback callback);

    MenuView createView(DataCallback onBack, boolean wrap, boolean horizontal, TaskContext context);

    FooInternalUI createInternalUI(FloatWindow file, String from, DataCallback onBack);

    int getCount();

    void hideKeyboard();

    void openCategory(String from, boolean instant, boolean asList, String id, FileFilter filter, DataCallback callback, TaskContext context);

    void openPath(String url, DataCallback callback);

    void openAlbum(String url, DataCallback callback, TaskContext source);

    void loadAsync(String url, PluginRegistry.ResolverInfo info);

    void showDialog(MessageListener dialog, String text);

    int getModeIndex(boolean wrap);

    void onStart();

    void setFlagEnabled(boolean enabled);

    void setVisibilityFlags(boolean visible, boolean removable);

    void onCreate();

    void setRefreshPolicy(boolean keepWifi, boolean keepLock, boolean useGps, boolean backgroundLimit, TaskContext context);

    void setRecent(List data);

    Point getOffset(boolean input);

    void openFolder(String id, DataCallback callback);

    void selectItem(PluginItem.ItemInfo item);

    /** Opens the network-place dialog filled from the saved server at path; confirming replaces it. */
    void editServer(String path, TaskContext task);

    void searchWith(String cmd, BaseFile query, TaskContext payload, DataCallback onDelete);

    List getSelectedItems();

    void setDarkMode(boolean enabled);

    boolean isReady();

    void openBrowser(String type, String cmd, boolean flags, List filters, DataCallback callback, TaskContext context);

    void setTags(List keywords);

    void openRecent(DeleteCallback deleteCallback, DataCallback dataCallback);

    ListPopup getPopupMenu(View anchorView);

    PluginItem.ItemInfo findItem(String id);

    void onViewClicked(View view);

    void showToast(Context context, TaskContext taskContext, int duration, int gravity, String message, DataCallback callback);

    ContentHolder createHolder(PluginItem pluginItem);

    boolean isViewAttached(View view);

    void renameItem(TaskContext context, String title);

    void openIndex(int index, DataCallback callback);

    void refresh2();

    boolean handleKey(boolean isShown);

    void showResult(FloatWindow file);

    void saveBytes(byte[] bytes);

    void setPanelState(boolean visible, boolean expanded);

    void sendBroadcast(int action, String first, String second, DataCallback callback);

    void logEvent(String name, String value1, String value2);

    void swapItems(PluginItem.ItemInfo from, PluginItem.ItemInfo to);

    void startService(String cmd, int mode, List result, Intent intent, DataCallback callback, TaskContext context);

    void setPreference(String id, String key, List pairs, TaskContext context);

    MenuView createDialog(boolean skipTitlebar, boolean isFullscreen, DataCallback okListener, TaskContext context);

    void openLink(String title, TaskContext context);

    void updateList(List targetList, String id, boolean hasText, boolean to, DataCallback onSave);

    void setFlags(boolean forward, boolean clearHistory, boolean keepHome);

    void onItemDrop(DataCallback callback);

    void setNotice(String text, boolean removeAfterClick);

    void appendItems(ArrayList extras);

    void saveRecord(String first, String second, String third, String fourth, DataCallback callback);

    void refresh();

    void refreshIcons();

    void clearCache();

    int getStatusCode();

    Object getTag();

    void setSearchText(String text);

    void onScrolled(int currentPosition, int totalItems);

    void showMessage(MessageListener dialog, String text, boolean success);

    void removeTag(String tag);

    void clearSelection();

    ViewGroup inflateView(String name, FileOptions options);

    void setFocused(boolean focused);

    boolean isEmpty();

    void dispatchResult(int event, DismissCallback onDismiss, FloatWindow file);

    void setItemList(List data);

    void setWidth(int width);

    List getVisibleItems(boolean excludeActive, boolean visibleViewports);

    void onItemsChanged(DataCallback callback);

    void addGroup(List data, String title, boolean prepend);

    void setAutoHide(boolean set, boolean hideWhenFull);

    void openSession(DeleteCallback deleteCallback, List queue, DataCallback dataCallback);

    int getItemCount();

    boolean isRunning();

    void onItemLongPress(PluginItem.ItemInfo item);

    void setHighlight(String text, boolean show);

    void openWithResult(String name, String url, DataCallback callback, TaskContext context);

    void setCategory(String title);

    /**
     * HomeViewPlugin calls this with event 201 and null data right after hiding an item, so data
     * may be null.
     */
    void onEventAt(int event, FileOptions data);

    void onPause();

    void onStop();

    void setSize(int w, int h);

    void setLabel(String label, FileOptions openAction);

    void runBatch(List data, Runnable onDone, DismissCallback callback, boolean reset);

    void refreshAll();

    void setSubtitle(String title);

    void forEachItem(PropertyMap dataMap, Consumer callback);

    void showPanel(ServiceListener panel);

    void setHint(String key, String text);

    void setMode(int mode);

    Point getLocation();

    void setCallback(MainUIListener callback);

    void showHint(boolean delegate, TaskContext context, DataCallback callback);

    void showList(String url, List targets, String label, DataCallback callback);

    void setEnabledFlags(boolean enable, boolean prepend);

    void attachView(String from, View to, boolean nextPage);

    void onPrimaryClipChanged();

    void bindItem(PluginItem item, ItemBinder binder, boolean prepend);

    Point getCenter();

    boolean isActive();

    TaskContext getCurrentPage();

    void shareIntent(Intent intent, boolean autoSync, String title, Bitmap iconBitmap);

    void updatePage(TaskContext data, List targetSelection);

    void onDestroyView();

    void setFinishCallback(MainUIListener callback);

    void openSubPage(String category, TaskContext context);

    void showNotification(int type, String cmd, String payload, boolean clear, String extra);

    void openWeb(String id, TaskContext context);

    void setTitleText(String title);

    void setAdjustSizeIconVisibility(boolean visible);

    void setLocale(Locale locale);

    String getName();

    void startShare(Intent intent, boolean pickFile, String title, ArrayList files, boolean skipMirror, Bitmap iconBitmap, ShareCallback callback);

    void loadSet(WorkflowInfo wf, boolean instant, List existingFrames, CompletionCallback options, FloatWindow file);

    boolean isLocked();

    void setBusy(boolean busy);

    void openWithPair(String cmd, String path, DataCallback callback);

    void sendIntent(Intent intent, PluginRegistry.ResolverInfo info, ArrayList files, boolean skipMirror, Bitmap iconBitmap);

    int getIndex(boolean enableAltText);

    void loadIcon(String path, FloatWindow file);

    void renameAlias(String from, String to);

    void setShown(String folderId, boolean visible);

    void reportError(String cmd, String url, boolean json, String requestMethod, String response, String msg);

    void setProgress(int progress);

    void openRange(int offset, int steps, DataCallback callback);

    void openItemWith(String from, FileOptions openAction, DataCallback callback);

    int getIndexOf(String id);

    boolean isVisible();

    void openFile(String from, int direction, int ms, int lineNumber, boolean firstLine, DataCallback callback);

    int indexOfView(View view);

    String resolveName(String id);

    void applyItem(DataCallback callback);
}
