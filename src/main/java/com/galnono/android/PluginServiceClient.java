/*
 * Implements MainController as a thin client of a separate UI service reached over an
 * abstract-namespace local socket named socketPrefix plus FVMainUIService. Only setFlags,
 * setAutoHide and isActive talk to that service, and setDarkMode and setPanelState route into the
 * first two; every other method does nothing or returns a fixed value. Each socket call opens its
 * own connection, writes a short byte message and closes it, keeping no state between calls.
 * Connection and write failures are swallowed, so with no service listening the setters do nothing
 * and isActive reports false.
 */
package com.galnono.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.view.View;
import android.view.ViewGroup;

import callback.DataCallback;
import callback.DismissCallback;
import callback.ContentHolder;
import callback.CompletionCallback;
import callback.ServiceListener;
import callback.ShareCallback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import listeners.MainUIListener;
import listeners.ItemBinder;
import app.files.FileOptions;
import app.files.PluginRegistry.ResolverInfo;
import app.files.PropertyMap;
import app.files.ServiceState;
import app.files.StreamUtils;
import app.vfs.BaseFile;
import com.galnono.android.keywords.TaggedFileItem;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.PluginItem.ItemInfo;
import com.galnono.android.plugin.MainController;
import app.filter.FileFilter;
import menu.ListPopup;
import menu.FloatWindow;
import menu.MenuView;
import menu.TaskContext;
import v4.MessageListener;
import app.vfs.DeleteCallback;
import filters.ItemFilter;
import workflow.WorkflowInfo;

public class PluginServiceClient implements MainController {
    @Override
    public void setDarkMode(boolean dark) {
        // Dark mode is sent as the auto-hide message with rootOnly forced to true.
        setAutoHide(dark, true);
    }

    @Override
    public void setAdjustSizeIconVisibility(boolean visible) {

    }

    @Override
    public void refreshIcons() {

    }

    @Override
    public void setTitleText(String text) {

    }

    @Override
    public void setSubtitle(String text) {

    }

    @Override
    public void setRecent(List items) {

    }

    @Override
    public void addShortcut(String name, int id, int icon, int attr, String category, boolean isFolder, DataCallback cb) {

    }

    @Override
    public void removeItem(String name) {

    }

    @Override
    public String resolveName(String name) {
        // Returns null for every name, so callers must not dereference the result.
        return null;
    }

    @Override
    public void setItemList(List items) {

    }

    @Override
    public void swapItems(ItemInfo a, ItemInfo b) {

    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void setSelection(List items) {

    }

    @Override
    public List getSelectedItems() {
        // Returns null rather than an empty list, as getVisibleItems does.
        return null;
    }

    @Override
    public void updateList(List items, String category, boolean keepSelection, boolean autoSelect, DataCallback cb) {

    }

    @Override
    public void addGroup(List items, String category, boolean shift) {

    }

    @Override
    public ContentHolder createHolder(PluginItem adapter) {
        // createHolder, createView, createDialog, createInternalUI, inflateView and getPopupMenu
        // all return null here, so no UI object is ever produced by this class.
        return null;
    }

    @Override
    public void onPrimaryClipChanged() {

    }

    @Override
    public void bindItem(PluginItem adapter, ItemBinder itemView, boolean isFolder) {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void showItems(List items, DataCallback cb) {

    }

    @Override
    public void setSearchText(String text) {

    }

    @Override
    public void setFlags(boolean a, boolean b, boolean c){
        // Message layout: the bytes 2 and 1, then one byte per flag (1 for true, 0 for false) in
        // the order a, b, c, five bytes in all. No reply is read, so delivery is never confirmed.
        LocalSocketAddress address = new LocalSocketAddress(SocketNames.socketPrefix + "FVMainUIService", LocalSocketAddress.Namespace.ABSTRACT);
        LocalSocket socket = new LocalSocket();
        DataOutputStream dos = null;
        try {
            // If no service is listening, connect throws, the catch drops it, and nothing is sent.
            socket.connect(address);
            dos = new DataOutputStream(socket.getOutputStream());
            dos.writeByte(2);
            dos.writeByte(1);
            dos.writeByte(a?1:0);
            dos.writeByte(b?1:0);
            dos.writeByte(c?1:0);
        } catch (Exception ignored) {
        } finally {
            // Closes the stream first and then the socket; close errors are ignored so none can
            // escape the method.
            StreamUtils.closeQuietly(dos);
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setAutoHide(boolean enable, boolean rootOnly) {
        // Same socket and framing as setFlags, but the second byte is 2 and two flag bytes follow,
        // enable then rootOnly, four bytes in all.
        LocalSocketAddress address = new LocalSocketAddress(SocketNames.socketPrefix + "FVMainUIService", LocalSocketAddress.Namespace.ABSTRACT);
        LocalSocket socket = new LocalSocket();
        DataOutputStream dos = null;
        try {
            socket.connect(address);
            dos = new DataOutputStream(socket.getOutputStream());
            dos.writeByte(2);
            dos.writeByte(2);
            dos.writeByte(enable?1:0);
            dos.writeByte(rootOnly?1:0);
        } catch (Exception ignored) {
        } finally {
            StreamUtils.closeQuietly(dos);
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setVisibilityFlags(boolean visible, boolean focus) {

    }

    @Override
    public void setPanelState(boolean enable, boolean temporary) {
        // The third flag is always sent as 0 from this path.
        setFlags(enable, temporary, false);
    }

    @Override
    public void setEnabledFlags(boolean a, boolean b) {

    }

    @Override
    public void setCallback(MainUIListener callback) {

    }

    /**
     * onCreate, onStart, onPause, onStop and onDestroyView all have empty bodies, so the remote
     * service is never told about lifecycle changes.
     */
    @Override
    public void onPause() {

    }

    @Override
    public boolean handleKey(boolean keyDown) {
        // The key direction is ignored; the answer comes only from ServiceState.isEnabled().
        return ServiceState.isEnabled();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void openSearch(String path, DataCallback cb, TaskContext tc) {

    }

    @Override
    public void searchWith(String path, BaseFile file, TaskContext tc, DataCallback cb) {

    }

    @Override
    public MenuView createView(DataCallback cb, boolean b, boolean b1, TaskContext tc) {
        return null;
    }

    @Override
    public void shareIntent(Intent intent, boolean b, String s, Bitmap bitmap) {

    }

    @Override
    public void loadSet(WorkflowInfo workflowInfo, boolean b, List list, CompletionCallback loadCallback, FloatWindow action) {

    }

    @Override
    public TaskContext getCurrentPage() {
        return null;
    }

    @Override
    public void loadIcon(String s, FloatWindow menuAction) {

    }

    @Override
    public MenuView createDialog(boolean b, boolean b1, DataCallback cb, TaskContext tc) {
        return null;
    }

    @Override
    public void dispatchResult(int type, DismissCallback callback, FloatWindow action) {

    }

    @Override
    public void startActivitySafe(Context context, Intent intent, boolean b) {

    }

    @Override
    public void openCategory(String s, boolean b, boolean b1, String s1, FileFilter fileFilter, DataCallback cb, TaskContext tc) {

    }

    @Override
    public void openFile(String s, int w, int h, int mode, boolean b, DataCallback cb) {

    }

    @Override
    public void openSession(DeleteCallback item, List list, DataCallback cb) {

    }

    @Override
    public void addKeyword(TaggedFileItem item) {

    }

    @Override
    public void removeTag(String s) {

    }

    @Override
    public void setTags(List tags) {

    }

    @Override
    public void openFolder(String s, DataCallback cb) {

    }

    @Override
    public void showMessage(MessageListener t, String s, boolean b) {

    }

    @Override
    public void setNotice(String s, boolean b) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void updatePage(TaskContext tc, List list) {

    }

    @Override
    public void addViewAt(View v, int i) {

    }

    @Override
    public void openWeb(String s, TaskContext tc) {

    }

    @Override
    public void openAlbum(String s, DataCallback cb, TaskContext tc) {

    }

    @Override
    public void setHighlight(String s, boolean b) {

    }

    @Override
    public void openBrowser(String s, String s1, boolean b, List list, DataCallback cb, TaskContext tc) {

    }

    @Override
    public void startShare(Intent i, boolean b, String s, ArrayList list, boolean b1, Bitmap bitmap, ShareCallback cb) {

    }

    @Override
    public void sendIntent(Intent intent, ResolverInfo ri, ArrayList list, boolean b, Bitmap bitmap) {

    }

    @Override
    public void onItemSelected(ItemInfo item) {

    }

    @Override
    public void appendItems(ArrayList items) {

    }

    @Override
    public void onViewClicked(View v) {

    }

    @Override
    public void refresh2() {

    }

    @Override
    public void onItemsChanged(DataCallback cb) {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void onScrolled(int i, int i1) {

    }

    @Override
    public void setFilter(ItemFilter filter) {

    }

    @Override
    public void setFinishCallback(MainUIListener callback) {

    }

    @Override
    public void setProgress(int progress) {

    }

    @Override
    public void saveRecord(String s, String s1, String s2, String s3, DataCallback cb) {

    }

    @Override
    public void setPreference(String s, String s1, List list, TaskContext tc) {

    }

    @Override
    public ItemInfo findItem(String s) {
        return null;
    }

    @Override
    public void dismiss() {

    }

    @Override
    public FooInternalUI createInternalUI(FloatWindow menuAction, String s1, DataCallback cb) {
        return null;
    }

    @Override
    public void openPath(String s, DataCallback cb) {

    }

    @Override
    public void setLabel(String t, FileOptions opts) {

    }

    @Override
    public void openRecent(DeleteCallback item, DataCallback cb) {

    }

    @Override
    public Point getDisplaySize() {
        // getDisplaySize, getOffset, getCenter and getLocation all return null, so callers get no
        // coordinates from this class.
        return null;
    }

    @Override
    public void setWidth(int w) {

    }

    @Override
    public void setHistory(List history) {

    }

    @Override
    public void setSize(int w, int h) {

    }

    @Override
    public void setFocused(boolean b) {

    }

    @Override
    public void setMode(int mode) {

    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void openSubPage(String s, TaskContext tc) {

    }

    @Override
    public void openItemWith(String s, FileOptions opts, DataCallback cb) {

    }

    @Override
    public void addPanel(ServiceListener panel) {

    }

    @Override
    public void runTask(ItemFilter filter, TaskContext tc, int flags, DataCallback cb) {

    }

    @Override
    public void openIndex(int i, DataCallback cb) {

    }

    @Override
    public void openPage(int i, DataCallback cb) {

    }

    @Override
    public void runBatch(List list, Runnable run, DismissCallback cb, boolean flag) {

    }

    @Override
    public void showDialog(MessageListener t, String s) {

    }

    @Override
    public void onItemDrop(DataCallback cb) {

    }

    @Override
    public void renameAlias(String s, String s1) {

    }

    @Override
    public void setCategory(String category) {

    }

    @Override
    public Point getOffset(boolean b) {
        return null;
    }

    @Override
    public void showList(String s, List list, String s1, DataCallback cb) {

    }

    @Override
    public void renameItem(TaskContext tc, String s) {

    }

    @Override
    public boolean isLocked() {
        // Of the fixed-value boolean methods, only isLocked returns true; isEmpty, isVisible,
        // isReady, isViewAttached and isRunning return false.
        return true;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public ListPopup getPopupMenu(View anchor) {
        return null;
    }

    @Override
    public ViewGroup inflateView(String name, FileOptions opts) {
        return null;
    }

    @Override
    public void clearCache() {

    }

    @Override
    public int indexOfView(View v) {
        // Returns -1 for every view, unlike getIndex, getIndexOf and getModeIndex, which return 0.
        return -1;
    }

    @Override
    public int getModeIndex(boolean b) {
        return 0;
    }

    @Override
    public void saveBytes(byte[] data) {

    }

    @Override
    public void onItemLongPress(ItemInfo item) {

    }

    @Override
    public void attachView(String s, View v, boolean b) {

    }

    @Override
    public int getIndex(boolean b) {
        return 0;
    }

    @Override
    public void setLocale(Locale locale) {

    }

    @Override
    public void forEachItem(PropertyMap map, Consumer consumer) {

    }

    @Override
    public void startService(String action, int type, List items, Intent intent, DataCallback cb, TaskContext tc) {

    }

    @Override
    public int resolveAction(FloatWindow act, String s) {
        return 0;
    }

    @Override
    public void selectItem(ItemInfo item) {

    }

    @Override
    public void editServer(String path, TaskContext task) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onEventAt(int i, FileOptions opts) {

    }

    @Override
    public void setHint(String s, String s1) {

    }

    @Override
    public void applyItem(DataCallback cb) {

    }

    @Override
    public boolean isActive(){
        LocalSocketAddress address = new LocalSocketAddress(SocketNames.socketPrefix + "FVMainUIService", LocalSocketAddress.Namespace.ABSTRACT);
        LocalSocket socket = new LocalSocket();
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            socket.connect(address);
            dos = new DataOutputStream(socket.getOutputStream());
            // Sends the bytes 2 and 3, then blocks on a single reply byte; only a reply of exactly
            // 1 counts as active.
            dos.writeByte(2);
            dos.writeByte(3);
            dis = new DataInputStream(socket.getInputStream());
            // The result is computed before the finally block closes the stream and socket, so the
            // reply is read on a still-open connection.
            return dis.readByte() == 1;
        } catch (Exception ignored) {
            // Any failure, including no listener or the connection closing before a reply byte
            // arrives, yields false.
            return false;
        } finally {
            StreamUtils.closeQuietly(dos);
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setBusy(boolean b) {

    }

    @Override
    public void refreshAll() {

    }

    @Override
    public Point getCenter() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getIndexOf(String s) {
        return 0;
    }

    @Override
    public void showPanel(ServiceListener panel) {

    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void showToast(Context ctx, TaskContext tc, int a, int b, String s, DataCallback cb) {

    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void showNotification(int i, String s, String s1, boolean b, String s2) {

    }

    @Override
    public void loadAsync(String s, ResolverInfo ri) {

    }

    /**
     * logEvent and reportError discard their arguments; nothing is recorded or sent.
     */
    @Override
    public void logEvent(String key, String name, String value) {

    }

    @Override
    public void setShown(String s, boolean b) {

    }

    @Override
    public void openRange(int i, int i1, DataCallback cb) {

    }

    @Override
    public void reportError(String key, String type, boolean fatal, String message, String stack, String screenshot) {

    }

    @Override
    public void openWithPair(String s, String s1, DataCallback cb) {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void openWithResult(String s, String s1, DataCallback cb, TaskContext tc) {

    }

    @Override
    public void openLink(String s, TaskContext tc) {

    }

    @Override
    public boolean isViewAttached(View v) {
        return false;
    }

    @Override
    public void showHint(boolean b, TaskContext tc, DataCallback cb) {

    }

    @Override
    public void showResult(FloatWindow menuAction) {

    }

    @Override
    public Point getLocation() {
        return null;
    }

    @Override
    public int getStatusCode() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void setFlagEnabled(boolean b) {

    }

    @Override
    public void setRefreshPolicy(boolean a, boolean b, boolean c, boolean d, TaskContext tc) {

    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void sendBroadcast(int type, String s, String s1, DataCallback cb) {

    }

    @Override
    public List getVisibleItems(boolean b, boolean b1) {
        return null;
    }
}
