/*
 * Connects the MainController interface to the running main UI by forwarding each call to the
 * owning GalnoNoMainUI, to the FVMainUIService singleton or to PluginManager, or by building a
 * chooser dialog or file task whose listener answers through the caller's DataCallback. Path
 * strings are turned into BaseFile objects before delete, copy, move, rename, backup and restore
 * tasks run, and status listeners report the outcome. Many view-touching calls either run directly
 * on the main thread or are posted to App.mainHandler. Opening and sharing go through startShare.
 * While activeOpener is set, startShare ignores new requests. Network paths are rewritten to local
 * HTTP URLs when the server has a port, and sendIntent leads into startActivityFromIntent.
 */
package com.galnono.android.galnono;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import callback.ShareCallback;
import callback.CompletionCallback;
import callback.ContentHolder;
import callback.DataCallback;
import callback.DismissCallback;
import callback.ServiceListener;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.AppSettings;
import com.galnono.android.FooInternalUI;
import com.galnono.android.ShortcutStore;
import com.galnono.android.dialog.ChoiceDialog;
import com.galnono.android.dialog.EditTextDialog;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.galnono.guide.SafeguardJSInterface;
import com.galnono.android.galnono.recommend.RecommendUI;
import com.galnono.android.galnono.settings.BackgroundSettings;
import com.galnono.android.galnono.settings.FooSettingBackup;
import com.galnono.android.galnono.settings.FooSettingShortcutGroup;
import com.galnono.android.galnono.ui.FooFloatWndUI;
import com.galnono.android.galnono.ui.FooMenuContainer;
import com.galnono.android.galnono.ui.FooPluginWndUI;
import com.galnono.android.galnono.ui.MenuPopup;
import com.galnono.android.galnono.ui.UrlOpener;
import com.galnono.android.galnono.window.InternalUIFactory;
import com.galnono.android.galnono.window.WindowEntry;
import com.galnono.android.galnono.window.WindowStack;
import com.galnono.android.galnono.workflow.WorkflowUI;
import com.galnono.android.keywords.TaggedFileItem;
import com.galnono.android.modules.note.NoteManager;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.MainController;
import com.galnono.android.plugin.PluginManager;
import com.galnono.android.task.Task;
import com.galnono.android.utils.NativeUtils;

import app.vfs.DeleteCallback;

import apps.AppPluginManager;

import archive.ArchiveInfo;

import batch.BatchTask;

import chooser.AppChooser;
import chooser.BookmarkChooser;
import chooser.FileChooser;
import chooser.FilterFileChooser;
import chooser.MediaChooser;
import chooser.PictureChooserDialog;
import chooser.PreviewDialog;

import codegen.CodeEncoder;

import app.files.BitmapUtils;
import app.files.CacheCleaner;
import common.DisplayUtils;
import app.files.FileItem;
import app.files.FileOptions;
import app.files.FileTypes;
import common.InputState;
import app.files.OpenCVLoader;
import app.files.PathUtils2;
import app.files.PluginRegistry;
import app.files.PropertyMap;
import app.files.ResourceHelper;
import app.files.ScreenUtils;
import common.SystemUtils;
import app.files.Toast;
import common.WechatHelper;

import extension.ExtensionHelper;

import galnono.backup.FileActions;

import app.filetask.DeleteTask;
import app.filetask.FileCopyTask;
import app.filetask.MoveTask;
import app.filetask.RenameTask;

import filters.ItemFilter;

import workflow.WorkflowInfo;

import app.history.HistoryManager;
import history.RecentManager;

import image.ImagePlugin;

import inflater.ViewInflater;

import listeners.ItemBinder;
import listeners.MainUIListener;

import workflowstore.WorkflowRepository;

import app.filter.FileFilter;

import menu.ContentView;
import menu.FloatWindow;
import menu.ListPopup;
import menu.PaddingProvider;
import menu.MenuView;
import menu.TaskContext;
import menu.WindowUtils;

import panels.PanelRegistry;

import permission.PermissionChecker;
import permission.PermissionGuide;
import permission.PermissionPrompt;

import selection.SelectionManager;

import server.HttpServer;

import shortcut.ShortcutUtils;

import shortcuts.ShortcutGroups;

import stats.EventLogger;

import v4.MessageListener;

import app.vfs.BaseFile;
import app.vfs.HttpOpenableFile;

import viewer.FileOpener;

import workflows.WorkflowChooser;
import workflows.WorkflowSelectDialog;
import workflows.WorkflowUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Implements MainController mostly by forwarding to GalnoNoMainUI, FVMainUIService, PluginManager
 * and the chooser dialogs. Several methods post to App.mainHandler so callers may use them from
 * any thread, and several swallow exceptions so callers never see them.
 */
class PluginHost implements MainController {
   /**
    * Owner whose private state is reached through the GalnoNoMainUI.access* static helpers; the
    * constructor fixes it and nothing reassigns it.
    */
   final GalnoNoMainUI mainUi;
   /**
    * Set by startShare just before the share sheet is shown; while it is non-null, startShare
    * returns at once without doing anything.
    */
   UrlOpener activeOpener = null;
   /**
    * Reused by getCenter, so every caller receives the same Point instance and a later call
    * overwrites values an earlier caller still holds.
    */
   Point sizeOut = new Point();
   /**
    * Reused by getLocation in the same way as sizeOut: the returned Point is shared and rewritten
    * on each call.
    */
   Point bounds = new Point();
   ExtensionHelper helper = null;

   PluginHost(GalnoNoMainUI owner) {
      this.mainUi = owner;
   }

   // Gives the listener classes access to the private helpers below.
   static void accessDownloadFile(PluginHost host, String srcFile, String mimeType, boolean share) {
      host.downloadFile(srcFile, mimeType, share);
   }

   static void accessShowOpenWithDialog(PluginHost host, String path) {
      host.showOpenWithDialog(path);
   }

   /**
    * Makes sure the native compression library is loaded before callback runs. A negative version
    * means it is not loaded, so "zipLib" is loaded through OpenCVLoader and ZipLibLoadListener
    * passes control to callback later. Otherwise Boolean.TRUE is reported at once. saveRecord and
    * showList wrap their work in actions passed here, so that work starts only after the library
    * check.
    */
   private void ensureZipLib(DataCallback callback) {
      if (NativeUtils.getCompressLibVersion() < 0) {
         OpenCVLoader.load("zipLib", false, true, new ZipLibLoadListener(this, callback), SystemUtils.getUiContext());
         return;
      }
      // A null callback is accepted on the already-loaded path; the load path hands it to
      // ZipLibLoadListener unchecked.
      if (callback != null) {
         callback.onData(Boolean.TRUE, null);
      }
   }

   /**
    * Copies srcFile into AppPaths.tmpDir under its base name. The copy runs as a task, and
    * DownloadStatusListener receives that temp path together with mimeType and share.
    */
   private void downloadFile(String srcFile, String mimeType, boolean share) {
      // Expected location of the copy is tmpDir plus the source's base name, e.g. a source ending
      // in "/docs/a.pdf" gives tmpDir + "/a.pdf".
      String appTmpFile = AppPaths.tmpDir + "/" + PathUtils2.getName(srcFile);
      File previewFile = new File(appTmpFile);
      // A leftover file with the same name is removed first, so the path later given to
      // DownloadStatusListener does not point at an older copy.
      if (previewFile.exists()) {
         previewFile.delete();
      }

      // The temp directory must exist before the copy task targets it as destination.
      SystemUtils.ensureTempDir();
      BaseFile srcBaseFile = BaseFile.createInstance(srcFile);
      BaseFile destFile = BaseFile.createInstance(AppPaths.tmpDir);
      FileCopyTask c = new FileCopyTask(srcBaseFile, destFile, null, GalnoNoMainUI.accessTaskContext(this.mainUi));
      c.setNotify(false);
      c.addTaskStatusChangeListener(new DownloadStatusListener(this, appTmpFile, mimeType, srcFile, share));
      c.start();
   }

   /**
    * Turns path strings into BaseFile objects for the file tasks. Any path whose creation throws
    * is skipped without notice, so the result can be shorter than pathList and is an empty list,
    * not null, when every entry fails. Entries must be Strings, or the cast throws outside the
    * try.
    */
   private List createInstances(List pathList) {
      List files = new ArrayList();

      for(int i = 0; i < pathList.size(); ++i) {
         try {
            files.add(BaseFile.createInstance((String)pathList.get(i)));
         } catch (Throwable e) {
         }
      }

      return files;
   }

   /**
    * Offers a manual "open as" choice when no suitable app type was found. Empty paths are
    * ignored. Auto-dismiss is turned off, so OpenAsChoiceListener decides when the dialog closes
    * and what to do with path.
    */
   private void showOpenWithDialog(String path) {
      if (SystemUtils.isEmpty(path)) {
         return;
      }
      ChoiceDialog dialog = new ChoiceDialog(this.mainUi.getContext(), GalnoNoMainUI.accessTaskContext(this.mainUi));
      dialog.setAutoDismiss(false);
      ArrayList items = new ArrayList();
      items.add(ResourceHelper.getString(R.string.picture_plugin_name));
      items.add(ResourceHelper.getString(R.string.music_plugin_name));
      items.add(ResourceHelper.getString(R.string.video_plugin_name));
      items.add(ResourceHelper.getString(R.string.document_plugin_name));
      items.add(ResourceHelper.getString(R.string.permission_other));
      // The order of the added items fixes the indices the listener receives: 0 picture, 1 music,
      // 2 video, 3 document, 4 other. Inserting an item shifts every later index.
      dialog.setItems(items, -1, new OpenAsChoiceListener(this, dialog, path));
      dialog.show();
   }

   @Override
   public Point getDisplaySize() {
      return FVMainUIService.getInstance().getDisplaySize();
   }

   @Override
   public void setSearchText(String text) {
      // Records text in the usage history together with the type WorkflowRepository derives from
      // it. Any exception is dropped, so a failed record is invisible to callers.
      try {
         UsageRecorder.record(text, WorkflowRepository.getType(text));
      } catch (Exception e) {
      }

   }

   @Override
   public void showPanel(ServiceListener p) {
      // Unregisters p from the service's listeners; addPanel is the matching registration.
      FVMainUIService.getInstance().removeServiceListener(p);
   }

   @Override
   public void showItems(List pathList, DataCallback callback) {
      List files = this.createInstances(pathList);
      if (files != null && files.size() != 0) {
         Task task = new DeleteTask(files, null, false, SystemUtils.getUiContext());
         task.addTaskStatusChangeListener(new DeleteStatusListener(this, callback));
         task.start(true, false);
         return;
      }
      callback.onData(Boolean.FALSE, null);
   }

   @Override
   public void setItemList(List pathList) {
      if (pathList != null && !pathList.isEmpty()) {
         if (pathList.size() == 1 && !CacheCleaner.exists((String)pathList.get(0))) {
            Toast.show(R.string.file_no_exist, 1);
            return;
         }
         if (!PermissionChecker.checkPermission(App.context)) {
            PermissionGuide.show(App.context, ResourceHelper.getString(R.string.action_mode_paste));
            return;
         }
         String pkgAndCls = this.getName();
         if (!TextUtils.isEmpty(pkgAndCls)) {
            // The history entry holds "package,class"; only the part before the first comma is
            // used, e.g. "com.example.app,com.example.app.Share" gives "com.example.app".
            String pkg = pkgAndCls.split(",")[0];
            // One video sent to this particular package takes a separate route: the service window
            // is made visible first, and WeChatShareRunnable does the share 100 ms later on the
            // delay handler.
            if (pathList.size() == 1 && FileTypes.isVideo((String)pathList.get(0)) && "com.tencent.mm".equals(pkg)) {
               FVMainUIService.getInstance().ensureShown(true, true);
               App.delayHandler.postDelayed(new WeChatShareRunnable(this, pathList, pkg), 100L);
               return;
            }
            Intent intent = FileActions.createShareIntent(pathList, true);
            // createShareIntent may return null, in which case nothing is shared and no message is
            // shown.
            if (intent != null) {
               intent.setPackage(pkg);
               // The intent is pinned to pkg with setPackage, so the share goes to that package
               // instead of a general chooser. The label passed is the share-via string, which
               // startShare compares to set hasSetLabel.
               App.controller.startShare(intent, false, ResourceHelper.getString(R.string.action_share_via), null, false, null, null);
            }
         }
      }
   }

   @Override
   public void addViewAt(View view, int index) {
      // Posted so the view is added on the main thread whatever thread calls this.
      App.mainHandler.post(new AddViewRunnable(this, view, index));
   }

   @Override
   public void openSearch(String key, DataCallback callback, TaskContext task) {
      // key is passed as the library name to the same loader ensureZipLib uses for "zipLib".
      // openAlbum makes the same call with the third argument false instead of true, and
      // setCategory releases a library by name.
      OpenCVLoader.load(key, false, true, callback, task);
   }

   @Override
   public void onItemSelected(PluginItem.ItemInfo item) {
      UsageRecorder.add(item);
   }

   @Override
   public int resolveAction(FloatWindow action, String key) {
      int sum = 0;
      for (ContentContainerUI contentContainerUI : GalnoNoMainUI.getInstance().containerManager.getContainers()) {
         PluginItem currPlugin = contentContainerUI.getCurrPlugin();
         if (currPlugin != null && PathUtils2.matchPath(key, currPlugin.getUrl()) != null) {
            sum++;
         }
      }

      for (FloatWindow info : App.windowManager.getWindows()) {
         PluginItem plugin = info.getCurrentWindowPlugin();
         if (plugin != null && PathUtils2.matchPath(key, plugin.getUrl()) != null) {
            // Every floating window whose plugin matches must be a FooFloatWndUI, or this cast
            // throws.
            ContentView plugView = ((FooFloatWndUI)info).getContentView();
            if ((plugView != null ? plugView.getView() : null) instanceof ContentContainerUI) {
               sum++;
            }
         }
      }

      return sum;
   }

   @Override
   public void addShortcut(String name, int x, int y, int index, String pkg, boolean longClicked, DataCallback callback) {
      List actions = new ArrayList();
      StringBuilder builder = new StringBuilder();
      builder.append("findAndClick_");
      if (!SystemUtils.isEmpty(name)) {
         builder.append(name);
      }

      if (!SystemUtils.isEmpty(pkg)) {
         builder.append(":::");
         builder.append(pkg);
      }

      // Coordinates are written only when both are non-negative; otherwise just the index remains,
      // e.g. "(2)".
      if (x >= 0 && y >= 0) {
         builder.append("(" + x + "," + y + "," + index + ")");
      } else {
         builder.append("(" + index + ")");
      }

      if (longClicked) {
         builder.append("longPress");
      }

      actions.add(builder.toString());
      FVMainUIService.getInstance().runActions(null, actions, callback);
   }

   @Override
   public void setFilter(ItemFilter filter) {
      FVMainUIService.getInstance().applyFilter(filter);
   }

   @Override
   public void setHistory(List history) {
      List list = new ArrayList();
      for (BaseFile file : (List<BaseFile>) history) {
         list.add(new FileItem(file));
      }

      HistoryManager.getInstance().getList().addItems(list);
   }

   @Override
   public void openIndex(int i, DataCallback callback) {
      FVMainUIService.getInstance().openIndex(i, callback);
   }

   @Override
   public void clearCache() {
      // Only hides the service's main UI; no cache is touched here.
      FVMainUIService.getInstance().hide();
   }

   @Override
   public void addKeyword(TaggedFileItem item) {
      this.mainUi.addKeyword(item);
   }

   @Override
   public void startActivitySafe(Context ctx, Intent intent, boolean finish) {
      if (finish && this.isActive()) {
         this.setPanelState(true, true);
      }

      SystemUtils.startActivity(ctx, intent);
   }

   @Override
   public void runTask(ItemFilter filter, TaskContext task, int timeoutMs, DataCallback callback) {
      // The work runs in RunTaskRunnable on the main thread with timeoutMs, task and callback;
      // filter is not handed on.
      App.mainHandler.post(new RunTaskRunnable(this, timeoutMs, task, callback));
   }

   @Override
   public MenuView createView(DataCallback callback, boolean single, boolean multiFormGroup, TaskContext task) {
      PictureChooserDialog dialog = new PictureChooserDialog(App.context, "pic://", single, task);
      dialog.setTitle(ResourceHelper.getString(R.string.choose_picture));
      dialog.setPositiveButton(ResourceHelper.getString(R.string.button_confirm), new PictureConfirmListener(this, dialog, callback));
      dialog.setDismissListener(new PictureDismissListener(this, callback));
      dialog.setAllowEmpty(multiFormGroup);
      return dialog;
   }

   @Override
   public FooInternalUI createInternalUI(FloatWindow window, String key, DataCallback callback) {
      // window must be a FooFloatWndUI, or the cast throws.
      return new InternalUIFactory().create((FooFloatWndUI)window, key, callback);
   }

   @Override
   public int getStatusCode() {
      return SystemUtils.getStatusCode();
   }

   @Override
   public void refreshAll() {
      FVMainUIService.getInstance().refreshAll();
   }

   @Override
   public void openCategory(String category, boolean customOpen, boolean single, String title, FileFilter mediaType, DataCallback callback, TaskContext task) {
      if (single) {
         FilterFileChooser n = new FilterFileChooser(App.context, category, mediaType, task);
         n.setMultiSelect(customOpen);
         if (!SystemUtils.isEmpty(title)) {
            n.setTitle(title);
         }

         n.setOnSelectListener(new FilterChooserSelectListener(this, callback, n));
         n.setDismissListener(new FilterChooserDismissListener(this, callback));
         n.show();
         return;
      }
      FileChooser n2 = new FileChooser(App.context, category, task);
      n2.setMultiSelect(customOpen);
      if (!SystemUtils.isEmpty(title)) {
         n2.setTitle(title);
      }

      n2.setOnSelectListener(new FileChooserSelectListener(this, callback, n2));
      n2.setDismissListener(new FileChooserDismissListener(this, callback));
      n2.show();
   }

   @Override
   public void openPath(String start, DataCallback callback) {
      FooSettingBackup.BackupTask t = new FooSettingBackup.BackupTask(null);
      t.addTaskStatusChangeListener(new BackupStatusListener(this, callback, t));
      t.setTarget(start);
      t.start();
   }

   @Override
   public void openAlbum(String albumName, DataCallback callback, TaskContext task) {
      OpenCVLoader.load(albumName, false, false, callback, task);
   }

   @Override
   public void loadAsync(String localPath, PluginRegistry.ResolverInfo appInfo) {
      Intent data = new Intent();
      String mime = FileTypes.getMimeType(localPath);
      PluginRegistry.ResolverInfo target;
      Uri tmpUri;
      if (PathUtils2.isNetworkPath(localPath)) {
         if (FileTypes.isVideo(localPath) || FileTypes.isAudio(localPath)) {
            tmpUri = Uri.parse(localPath);
            target = new PluginRegistry.ResolverInfo("Y", GalnoNoMainUI.accessContext(this.mainUi).getPackageName(), FooPlayerProxy.class.getName(), "android.intent.action.VIEW", null);
         } else {
            // A server state of 0 starts the HTTP server; if the port read next is still 0, the
            // original network path is parsed as is.
            if (App.httpServerState == 0) {
               FVMainUIService.getInstance().startHttpServer();
            }

            // Served through the local HTTP server when it is running.
            if (FVMainUIService.getInstance().getHttpPort() != 0) {
               localPath = HttpServer.toHttpUrl(localPath, FVMainUIService.getInstance().getHttpPort(), true);
               tmpUri = Uri.parse(localPath);
            } else {
               tmpUri = null;
            }
            target = appInfo;
         }
      } else {
         tmpUri = null;
         target = appInfo;
      }

      data.setDataAndType(tmpUri == null ? localPath.startsWith("/") ? Uri.fromFile(new File(localPath)) : Uri.parse(localPath) : tmpUri, mime);
      // addShareBack false means startActivityFromIntent skips its special-package branch for this
      // call.
      this.sendIntent(data, target, null, false, null);
   }

   @Override
   public void showDialog(MessageListener p, String html) {
      this.showMessage(p, html, false);
   }

   @Override
   public int getModeIndex(boolean rootMode) {
      if (rootMode) {
         return FVMainUIService.getInstance().getStatusBarHeight();
      }
      return FVMainUIService.getInstance().barHeight;
   }

   @Override
   public void hideKeyboard() {
      if (SystemUtils.isMainThread()) {
         if (!FVMainUIService.getInstance().isMainShown()) {
            FVMainUIService.getInstance().showMainWindow(false, true, null);
            return;
         }
         FVMainUIService.getInstance().mainWindow.hideInput();
         return;
      }
      App.mainHandler.post(new HideKeyboardRunnable(this));
   }

   @Override
   public void setFlagEnabled(boolean enabled) {
      try {
         AppSettings.getInstance().setBoolean(ScreenUtils.getFloatKey(), enabled);
         FVMainUIService.getInstance().setFloatEnabled(enabled, GalnoNoMainUI.accessWindowFlags(this.mainUi));
      } catch (Exception e) {
      }

   }

   @Override
   public void setAutoHide(boolean autoHide, boolean isTemp) {
      if (SystemUtils.isMainThread()) {
         FVMainUIService.getInstance().hideMainWindow(false, autoHide, isTemp, null);
         return;
      }
      App.mainHandler.post(new AutoHideRunnable(this, autoHide, isTemp));
   }

   @Override
   public void onStart() {
      GalnoNoMainUI.accessSetForeground(this.mainUi, false);
      FVMainUIService.getInstance().resume();
   }

   @Override
   public void setRefreshPolicy(boolean needRefresh, boolean needPreload, boolean needThumbnail, boolean refreshAll, TaskContext task) {
      if (GalnoNoMainUI.accessPluginArea(this.mainUi) != null) {
         GalnoNoMainUI.accessPluginArea(this.mainUi).refresh(needRefresh, needPreload, needThumbnail, refreshAll, task);
      }

   }

   @Override
   public void setSelection(List selectedItems) {
      List list = new ArrayList();
      for (BaseFile file : (List<BaseFile>) selectedItems) {
         list.add(new FileItem(file));
      }

      SelectionManager.getInstance().getList().addItems(list);
   }

   @Override
   public Point getOffset(boolean absoluteOffset) {
      Display display = ((WindowManager)App.context.getSystemService("window")).getDefaultDisplay();
      Point point = new Point();
      display.getRealSize(point);
      if (absoluteOffset) {
         point.y -= FVMainUIService.getInstance().getStatusBarHeight();
      }

      return point;
   }

   @Override
   public void openFolder(String path, DataCallback callback) {
      FVMainUIService.getInstance().openFolder(path, callback);
   }

   @Override
   public void editServer(String path, TaskContext task) {
      app.network.NewNetworkDialog dialog = new app.network.NewNetworkDialog(App.context, ResourceHelper.getString(R.string.action_edit), task);
      dialog.edit(path, remote.RemoteFilePlugin.buildFileItem(BaseFile.createInstance(path)).title);
      dialog.show();
   }

   @Override
   public void selectItem(PluginItem.ItemInfo item) {
      PluginManager.add(item);
      if (GalnoNoMainUI.accessPluginArea(this.mainUi) != null) {
         GalnoNoMainUI.accessPluginArea(this.mainUi).reload(true, null);
      }

   }

   @Override
   public void searchWith(String title, BaseFile file, TaskContext task, DataCallback callback) {
      PreviewDialog dlg = new PreviewDialog(App.context, ResourceHelper.getString(R.string.show_preview), file, task);
      dlg.setDefaultNegativeButton();
      dlg.setPositiveButton(title, (view) -> {
         dlg.dismiss();
         callback.onData(null, file);
      });
      dlg.show();
   }

   @Override
   public List getSelectedItems() {
      try {
         WindowStack mgr = this.mainUi.containerManager.getWindowStack();
         int size = mgr.size();
         ArrayList files = new ArrayList();

         for(int i = 0; i < size; ++i) {
            WindowEntry attr = mgr.get(i);
            ContentContainerUI container = attr.container;
            if (container != null && container.getCurrPlugin() != null) {
               files.add(attr.container.getCurrPlugin().getUrl());
            }
         }

         return files;
      } catch (Exception e) {
         return null;
      }
   }

   @Override
   public void setBusy(boolean busy) {
      if (!this.isActive()) {
         FVMainUIService.getInstance().showMainWindow(true, true, null);
      }

      RecommendUI rView = (RecommendUI)ViewInflater.from(GalnoNoMainUI.accessContext(this.mainUi)).inflate(R.layout.recommend_ui, null);
      rView.setup(busy);
      FVMainUIService.getInstance().mainWindow.showView(rView);
      AppSettings.getInstance().putBoolean("recomm_hint_shown", true);
      FVMainUIService.getInstance().toolbar.update();
   }

   @Override
   public boolean isRunning() {
      return this.mainUi.isRunning();
   }

   @Override
   public void openBrowser(String path, String title, boolean single, List categories, DataCallback callback, TaskContext task) {
      if (path == null) {
         path = "bookmark://";
      }

      BookmarkChooser browserDialog = new BookmarkChooser(App.context, path, single, categories, task);
      if (!SystemUtils.isEmpty(title)) {
         browserDialog.setTitle(title);
      }

      browserDialog.setOnSelectListener(new BookmarkSelectListener(this, callback, browserDialog));
      browserDialog.setDismissListener(new BookmarkDismissListener(this, callback));
      browserDialog.show();
   }

   @Override
   public void setTags(List tags) {
      App.mainHandler.post(new SetTagsRunnable(this, tags));
   }

   @Override
   public void openRecent(DeleteCallback filter, DataCallback callback) {
      FVMainUIService.getInstance().openRecent(filter, callback);
   }

   @Override
   public ListPopup getPopupMenu(View viewContainer) {
      return new MenuPopup((FooMenuContainer)viewContainer);
   }

   @Override
   public PluginItem.ItemInfo findItem(String id) {
      return PluginManager.find(id);
   }

   @Override
   public void onViewClicked(View v) {
      App.mainHandler.post(new ViewClickRunnable(this, v));
   }

   @Override
   public void showToast(Context context, TaskContext task, int type, int tag, String msg, DataCallback callback) {
      ValuePickerDialog dialog = new ValuePickerDialog(context, task, type, tag, msg);
      dialog.setDefaultNegativeButton();
      dialog.setPositiveButton(R.string.button_confirm, (view) -> {
         callback.onData("ret", dialog.getValue());
         dialog.dismiss();
      });
      dialog.show();
   }

   @Override
   public ContentHolder createHolder(PluginItem plugin) {
      return new PluginContentHolder(GalnoNoMainUI.accessContext(this.mainUi), plugin.getName(), plugin);
   }

   @Override
   public boolean isViewAttached(View viewContainer) {
      View view = viewContainer;

      while(view != null && !(view instanceof ContentContainerUI)) {
         try {
            // At the top of a hierarchy getParent can return a ViewParent that is not a View; the
            // cast then throws and the method answers false.
            view = (View)view.getParent();
         } catch (Exception e) {
            return false;
         }
      }

      if (view == null) {
         return false;
      }
      FloatWindow page = WindowUtils.getWindow(viewContainer);
      if (page == null) {
         return false;
      }
      return ((ContentContainerUI)view).getCurrPlugin() == page.getCurrentWindowPlugin();
   }

   @Override
   public void renameItem(TaskContext task, String newName) {
      TextDialogs.show(task, newName);
   }

   @Override
   public void openPage(int displayType, DataCallback callback) {
      PropertyMap screenOpData = new PropertyMap();
      screenOpData.put("screenOpAction", 1);
      screenOpData.put("scrollDirection", displayType);
      FVMainUIService.getInstance().performScreenOp(screenOpData, null, null, callback);
   }

   @Override
   public void refresh() {
      // Only closes a pending permission prompt; nothing else is refreshed here.
      if (PermissionPrompt.isPending()) {
         PermissionPrompt.dismiss();
      }

   }

   @Override
   public boolean handleKey(boolean clear) {
      if (clear) {
         return InputState.isActive() || FVMainUIService.getInstance() != null && FVMainUIService.getInstance().isBusy();
      }
      return InputState.isActive();
   }

   @Override
   public void showResult(FloatWindow page) {
      // Only plugin windows are refreshed; other window types are ignored.
      if (page instanceof FooPluginWndUI) {
         ((FooPluginWndUI)page).refreshPlugin();
      }

   }

   @Override
   public void saveBytes(byte[] data) {
      EditTextDialog file = new EditTextDialog(App.context, ResourceHelper.getString(R.string.action_save), null);
      file.setDefaultNegativeButton();
      file.setPositiveButton(R.string.button_confirm, new SaveBytesListener(this, file, data));
      file.selectAll();
      file.show();
      file.showInputMethod();
   }

   @Override
   public void setPanelState(boolean isShow, boolean isTemp) {
      this.setFlags(isShow, isTemp, false);
   }

   @Override
   public void sendBroadcast(int cmd, String data, String param, DataCallback callback) {
      FVMainUIService.getInstance().sendCommand(cmd, data, param, callback);
   }

   @Override
   public void logEvent(String category, String action, String label) {
      EventLogger.getInstance().log(category, action, label);
   }

   /**
    * Overwrites every field of the stored entry found under one.key with the values from another,
    * including the key. Afterwards that entry is found under another.key. The object another is
    * not changed. A net-disk tile has no entry: it is built from its saved account, so the home is
    * built again; another unknown key does nothing.
    */
   @Override
   public void swapItems(PluginItem.ItemInfo one, PluginItem.ItemInfo another) {
      PluginItem.ItemInfo id = PluginManager.find(one.key);
      if (id != null) {
         id.key = another.key;
         id.iconId = another.iconId;
         id.title = another.title;
         id.iconPath = another.iconPath;
         id.actionType = another.actionType;
         id.actionData = another.actionData;
         id.flags = another.flags;
         if (GalnoNoMainUI.accessPluginArea(this.mainUi) != null) {
            GalnoNoMainUI.accessPluginArea(this.mainUi).reload(true, null);
         }
      } else if (PathUtils2.isNetdiskPath(one.path) && GalnoNoMainUI.accessPluginArea(this.mainUi) != null) {
         GalnoNoMainUI.accessPluginArea(this.mainUi).reload(true, null);
      }

   }

   @Override
   public void startService(String title, int type, List pathList, Intent intent, DataCallback callback, TaskContext task) {
      AppChooser dlg = new AppChooser(App.context, task, type, pathList, intent, null);
      if (!SystemUtils.isEmpty(title)) {
         dlg.setTitle(title);
      }

      dlg.setPositiveButton(ResourceHelper.getString(R.string.button_confirm), new AppChooserConfirmListener(this, dlg, callback));
      dlg.setDismissListener(new AppChooserDismissListener(this, callback));
      dlg.show();
   }

   @Override
   public void setPreference(String target, String source, List pathList, TaskContext task) {
      FileActions.sendFiles(App.context, pathList, target, BaseFile.createInstance(source), task, null);
   }

   @Override
   public MenuView createDialog(boolean isVideo, boolean multiFormGroup, DataCallback callback, TaskContext task) {
      MediaChooser dialog = new MediaChooser(App.context, task, isVideo);
      dialog.setTitle(isVideo ? ResourceHelper.getString(R.string.choose_video) : ResourceHelper.getString(R.string.choose_music));
      dialog.setAllowEmpty(multiFormGroup);
      dialog.setPositiveButton(ResourceHelper.getString(R.string.button_confirm), new MediaConfirmListener(this, dialog, callback));
      dialog.setDismissListener(new MediaDismissListener(this, callback));
      return dialog;
   }

   @Override
   public void openWeb(String webUrl, TaskContext task) {
      FooSettingShortcutGroup.showGroup(ShortcutGroups.find(webUrl), 4, 5, new ShortcutGroupListener(this), task);
   }

   @Override
   public ContentContainerUI inflateView(String url, FileOptions options) {
      ContentContainerUI container = new ContentContainerUI(GalnoNoMainUI.accessContext(this.mainUi));
      Point offset = this.getOffset(true);
      container.measure(View.MeasureSpec.makeMeasureSpec(offset.x, 1073741824), View.MeasureSpec.makeMeasureSpec(offset.y, 1073741824));
      container.layout(0, 0, offset.x, offset.y);
      container.setTag(AppPaths.signatureTag);
      container.open(url, options);
      return container;
   }

   @Override
   public void updateList(List urls, String destFolder, boolean isMove, boolean bMove, DataCallback callback) {
      List srcList = this.createInstances(urls);
      if (srcList != null && srcList.size() != 0) {
         BaseFile destFile = BaseFile.createInstance(destFolder);
         if (destFile == null) {
            callback.onData(Boolean.FALSE, null);
            return;
         }
         FileCopyTask c;
         if (isMove) {
            c = new MoveTask(srcList, destFile, SystemUtils.getUiContext());
         } else {
            c = new FileCopyTask(srcList, destFile, SystemUtils.getUiContext());
         }

         if (!bMove) {
            c.setSkipConfirm();
         }

         c.addTaskStatusChangeListener(new CopyStatusListener(this, callback));
         c.start(true, false);
         return;
      }
      callback.onData(Boolean.FALSE, null);
   }

   @Override
   public void setFlags(boolean isShown, boolean isTemp, boolean needAnim) {
      if (SystemUtils.isMainThread()) {
         FVMainUIService.getInstance().setVisibility(isShown, isTemp, needAnim);
         return;
      }
      App.mainHandler.post(new SetFlagsRunnable(this, isShown, isTemp, needAnim));
   }

   @Override
   public void onItemDrop(DataCallback callback) {
      FVMainUIService.getInstance().onDrop(callback);
   }

   @Override
   public void setNotice(String message, boolean animated) {
      PluginManager.refresh(message, null, animated);
   }

   @Override
   public void appendItems(ArrayList files) {
      Intent intent = new Intent("android.intent.action.VIEW");
      String url = (String)files.get(0);
      intent.putExtra("url", url);
      String mimeType = FileTypes.getMimeType(url);
      intent.setDataAndType(url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url), mimeType);
      this.startShare(intent, true, GalnoNoMainUI.accessContext(this.mainUi).getString(R.string.menu_open_with), files, false, null, null);
   }

   @Override
   public void saveRecord(String the_package, String the_uid, String path, String name, DataCallback callback) {
      this.ensureZipLib(new SaveRecordAction(this, callback, the_package, path, name, the_uid));
   }

   /**
    * Same as startShare without a file list or confirmation; shareIntent calls this with no
    * callback.
    */
   public void openIntentWithBitmap(Intent intent, boolean imgAllowed, String menuStr, Bitmap bitmap, ShareCallback callback) {
      this.startShare(intent, imgAllowed, menuStr, null, false, bitmap, callback);
   }

   @Override
   public void onPause() {
      WindowUtils.getWindow(this.mainUi).pause();
   }

   @Override
   public void onStop() {
      this.mainUi.stop();
   }

   @Override
   public void onDestroyView() {
      this.mainUi.containerManager.destroy();
   }

   @Override
   public int getItemCount() {
      PaddingProvider provider = App.paddingProvider;
      if (provider != null) {
         return provider.getTopPadding();
      }
      return this.mainUi.getTopPaddingBlank();
   }

   @Override
   public Object getTag() {
      return new SafeguardJSInterface(GalnoNoMainUI.accessContext(this.mainUi));
   }

   @Override
   public void setTitleText(String name) {
      if (NoteManager.create(name)) {
         Toast.show(ResourceHelper.getString(R.string.file_create_success, ResourceHelper.getString(R.string.note)), 1);
         return;
      }
      Toast.show(ResourceHelper.getString(R.string.task_fail), 1);
   }

   /**
    * Starts the app chosen in appInfo with data. With autoClose and this one package, the helper
    * share is tried first; success hides the service and ends here, and failure falls through. An
    * intent without an action gets the target's action or VIEW. Use is recorded with addFlag.
    * appInfo.packageName must be non-null.
    */
   public void startActivityFromIntent(Intent data, PluginRegistry.ResolverInfo appInfo, ArrayList selection, boolean autoClose, Bitmap bitmap, int addFlag) {
      if (autoClose && appInfo.packageName.equals("com.tencent.mm") && WechatHelper.share(data, App.mainShown, bitmap, appInfo.className, appInfo.extra)) {
         FVMainUIService.getInstance().hide();
         return;
      }
      if (SystemUtils.isEmpty(data.getAction())) {
         if (SystemUtils.isEmpty(appInfo.action)) {
            data.setAction("android.intent.action.VIEW");
         } else {
            data.setAction(appInfo.action);
         }
      }

      PluginRegistry.recordUse(appInfo.packageName, appInfo.className, addFlag);
      data.setClassName(appInfo.packageName, appInfo.className);
      // Targets in this app's own package start straight from its context, with a flag OR'ed into
      // the existing ones. Failures are only printed, and the service stays visible. Other
      // packages hide the service first and start through SystemUtils with selection.
      if (appInfo.packageName.equalsIgnoreCase(GalnoNoMainUI.accessContext(this.mainUi).getPackageName())) {
         try {
            data.setFlags(data.getFlags() | 268435456);
            GalnoNoMainUI.accessContext(this.mainUi).startActivity(data);
         } catch (Exception e) {
            e.printStackTrace();
         }
         return;
      }
      FVMainUIService.getInstance().hide();
      SystemUtils.startActivity(GalnoNoMainUI.accessContext(this.mainUi), data, selection, false);
   }

   @Override
   public void onScrolled(int dx, int dy) {
      try {
         FVMainUIService.getInstance().onScrolled(dx, dy);
      } catch (Exception e) {
      }

   }

   @Override
   public void showMessage(MessageListener p, String html, boolean buttonBack) {
      this.mainUi.showMessage(html, p, true, buttonBack);
   }

   @Override
   public void removeItem(String id) {
      if (!SystemUtils.isEmpty(id)) {
         Bitmap bitmap = new CodeEncoder().encode(id);
         App.mainHandler.post(new ShowBitmapRunnable(this, bitmap));
      }
   }

   @Override
   public void onCreate() {
      try {
         FVMainUIService.getInstance().onCreated();
      } catch (Exception e) {
      }

   }

   @Override
   public void setDarkMode(boolean isDark) {
      this.setAutoHide(isDark, true);
   }

   @Override
   public boolean isVisible() {
      return FVMainUIService.getInstance().isVisible();
   }

   @Override
   public void dispatchResult(int resultCode, DismissCallback callback, FloatWindow source) {
      App.mainHandler.post(new DispatchResultRunnable(this, resultCode, callback, source));
   }

   @Override
   public void setRecent(List recent) {
      List list = new ArrayList();
      for (BaseFile file : (List<BaseFile>) recent) {
         list.add(new FileItem(file));
      }

      RecentManager.getInstance().getList().addItems(list);
   }

   @Override
   public void setProgress(int progress) {
      WindowUtils.getWindow(this.mainUi).setProgress(progress);
   }

   @Override
   public List getVisibleItems(boolean includeFunction, boolean containerOnly) {
      return PluginManager.getPlugins(includeFunction, containerOnly);
   }

   @Override
   public void applyItem(DataCallback callback) {
      App.mainHandler.post(new ApplyItemRunnable(this, callback));
   }

   @Override
   public void addGroup(List pathList, String groupName, boolean fromTop) {
      FVMainUIService.getInstance().addGroup(pathList, groupName, fromTop);
   }

   @Override
   public void setEnabledFlags(boolean pluginAreaEanbled, boolean listener) {
      if (pluginAreaEanbled && GalnoNoMainUI.accessPluginArea(this.mainUi) != null) {
         GalnoNoMainUI.accessPluginArea(this.mainUi).reload(true, null);
      }

      if (listener) {
         this.mainUi.notifyListeners();
      }

   }

   @Override
   public void openSession(DeleteCallback filter, List topPaths, DataCallback callback) {
      FVMainUIService.getInstance().runActions(filter, topPaths, callback);
   }

   @Override
   public int getCount() {
      return FVMainUIService.getInstance().getStatusBarHeight();
   }

   @Override
   public boolean isLocked() {
      try {
         return FVMainUIService.getInstance().isLocked();
      } catch (Exception e) {
         return true;
      }
   }

   @Override
   public void onItemLongPress(PluginItem.ItemInfo item) {
      if (ShortcutUtils.isShortcut(item.key)) {
         ShortcutStore.remove(item.title);
      } else if (item instanceof ImagePlugin.Item) {
         AppSettings.getInstance().removeEntry(((ImagePlugin.Item)item).getId());
      } else if (PathUtils2.isSchemePath(item.key)) {
         AppPluginManager.remove(BaseFile.createInstance(item.key), item);
      }

      item.delete();
      PluginManager.remove(item.key);
      if (GalnoNoMainUI.accessPluginArea(this.mainUi) != null) {
         GalnoNoMainUI.accessPluginArea(this.mainUi).reload(true, null);
      }

      if (WorkflowUtils.isWorkflow(item.key)) {
         FileOptions option = new FileOptions();
         option.put("Workflow", item.key);
         this.onEventAt(800, option);
      }

   }

   @Override
   public void setHighlight(String path, boolean isBlink) {
      FVMainUIService.getInstance().ensureShown(true, true);
      FVMainUIService.getInstance().highlight(path, isBlink);
   }

   @Override
   public void openWithResult(String path, String title, DataCallback callback, TaskContext task) {
      WorkflowChooser pickFileDialog = new WorkflowChooser(App.context, path, task);
      if (!SystemUtils.isEmpty(title)) {
         pickFileDialog.setTitle(title);
      }

      pickFileDialog.setOnSelectListener(new WorkflowSelectListener(this, callback, pickFileDialog));
      pickFileDialog.setDismissListener(new WorkflowDismissListener(this, callback));
      pickFileDialog.show();
   }

   @Override
   public void setCategory(String category) {
      OpenCVLoader.release(category);
   }

   @Override
   public void onEventAt(int isUp, FileOptions option) {
      this.mainUi.handleEvent(isUp, option);
   }

   @Override
   public void clearSelection() {
   }

   @Override
   public void refreshIcons() {
      FVMainUIService.getInstance().refreshIcons();
   }

   @Override
   public void setSize(int width, int height) {
      FVMainUIService.getInstance().setSize(width, height);
   }

   @Override
   public void setLabel(String text, FileOptions option) {
      App.mainHandler.post(new SetLabelRunnable(this, option, text));
   }

   @Override
   public void runBatch(List desc, Runnable batch, DismissCallback callback, boolean runInContainer) {
      App.mainHandler.post(new RunBatchRunnable(this, desc, batch, callback, runInContainer));
   }

   @Override
   public void dismiss() {
      this.mainUi.containerManager.dismiss();
   }

   @Override
   public void removeTag(String name) {
      Task task = new FooSettingBackup.RestoreTask(null, BaseFile.createInstance(name));
      task.addTaskStatusChangeListener(new RestoreStatusListener(this));
      task.start();
   }

   @Override
   public void forEachItem(PropertyMap properties, Consumer consumer) {
      FVMainUIService.getInstance().forEachItem(properties, consumer);
   }

   @Override
   public void addPanel(ServiceListener p) {
      FVMainUIService.getInstance().addServiceListener(p);
   }

   @Override
   public void renameAlias(String key, String title) {
      App.mainHandler.post(new RenameAliasRunnable(this, title, key));
   }

   @Override
   public void setMode(int mode) {
      FileOptions option = new FileOptions();
      option.put("open_in_new_float_window", Boolean.TRUE);
      App.controller.setLabel(PanelRegistry.getKey(mode), option);
   }

   @Override
   public Point getCenter() {
      this.sizeOut.set(FVMainUIService.getInstance().screenWidth - DisplayUtils.dp2px(32), AppPaths.dialogWidth);
      return this.sizeOut;
   }

   @Override
   public void setCallback(MainUIListener callback) {
      // Adds callback once; nulls and duplicates are ignored. setFinishCallback removes it again.
      if (callback != null && !GalnoNoMainUI.accessListeners(this.mainUi).contains(callback)) {
         GalnoNoMainUI.accessListeners(this.mainUi).add(callback);
      }

   }

   @Override
   public void showHint(boolean isNegativeButton, TaskContext task, DataCallback callback) {
      // Shows a workflow selection dialog with 1 as its last argument; HintConfirmListener and
      // HintDismissListener share callback.
      WorkflowSelectDialog dialog = new WorkflowSelectDialog(isNegativeButton, App.context, task, 1);
      dialog.setPositiveButton(R.string.button_confirm, new HintConfirmListener(this, dialog, callback));
      dialog.setDismissListener(new HintDismissListener(this, callback));
      dialog.show();
   }

   @Override
   public void showList(String command, List candidates, String defaultValue, DataCallback callback) {
      this.ensureZipLib(new ShowListAction(this, callback, command, candidates, defaultValue));
   }

   @Override
   public void setVisibilityFlags(boolean isNavigation, boolean isMultiWindow) {
      this.mainUi.setVisibilityFlags(isNavigation, isMultiWindow);
   }

   @Override
   public void attachView(String url, View contentView, boolean showInSystemWindow) {
      FileOptions options = new FileOptions();
      options.put("url", url);
      if (contentView != null) {
         options.put("open_in_container", contentView);
      }

      if (showInSystemWindow) {
         options.put("open_in_new_float_window", showInSystemWindow);
      }

      if (PathUtils2.isSchemePath(url)) {
         this.mainUi.openUrl(url, options);
         return;
      }
      this.mainUi.openUrl("file", options);
   }

   @Override
   public void onPrimaryClipChanged() {
      FVMainUIService.getInstance().clipListener.onPrimaryClipChanged();
   }

   @Override
   public void bindItem(PluginItem plugin, ItemBinder p, boolean forView) {
      if (!forView && !this.mainUi.isCurrentPlugin(plugin)) {
         return;
      }
      this.mainUi.bindItem(p);
   }

   @Override
   public Point getLocation() {
      if (FVMainUIService.getInstance() != null && !App.standalone) {
         Rect rect = FVMainUIService.getInstance().getWindowRect();
         if (rect.right < 0) {
            this.bounds.x = FVMainUIService.getInstance().screenWidth;
         } else {
            this.bounds.x = rect.right;
         }

         if (rect.bottom < 0) {
            this.bounds.y = FVMainUIService.getInstance().screenHeight - FVMainUIService.getInstance().getStatusBarHeight();
         } else {
            this.bounds.y = rect.bottom;
         }

         return this.bounds;
      }
      ScreenUtils.Size size = ScreenUtils.getScreenSize(App.context);
      this.bounds.x = size.width;
      this.bounds.y = size.height;
      return this.bounds;
   }

   @Override
   public boolean isReady() {
      return FVMainUIService.getInstance().isReady();
   }

   @Override
   public TaskContext getCurrentPage() {
      return WindowUtils.getTaskContext(this.mainUi);
   }

   @Override
   public void shareIntent(Intent intent, boolean imgAllowed, String menuStr, Bitmap bitmap) {
      this.openIntentWithBitmap(intent, imgAllowed, menuStr, bitmap, null);
   }

   @Override
   public void updatePage(TaskContext task, List list) {
      List listFiles = new ArrayList();
      for (BaseFile file : (List<BaseFile>) list) {
         listFiles.add(new FileItem(file));
      }

      BatchTask u = new BatchTask(task, listFiles, BatchTask.defaultConfig());
      u.setDelay(200);
      u.start();
   }

   @Override
   public void refresh2() {
      FVMainUIService.getInstance().refresh();
   }

   @Override
   public void setFinishCallback(MainUIListener callback) {
      GalnoNoMainUI.accessListeners(this.mainUi).remove(callback);
   }

   @Override
   public void openLink(String fileUrl, TaskContext task) {
      try {
         if (FileTypes.isGif(PathUtils2.getName(fileUrl))) {
            BackgroundSettings.getInstance().loadBackground(App.context, new BackgroundLoadListener(this), fileUrl, task);
            return;
         }
         Bitmap bitmap = BitmapUtils.decode(fileUrl, 800);
         BackgroundSettings.getInstance().setBackground(bitmap, true);
         FVMainUIService.getInstance().applyBackground();
      } catch (Exception e) {
      }

   }

   @Override
   public void showNotification(int id, String title, String content, boolean canRead, String pkgClass) {
      FVMainUIService.getInstance().showNotification(id, title, content, canRead, pkgClass);
   }

   @Override
   public void openSubPage(String url, TaskContext task) {
      if (GalnoNoMainUI.accessPluginArea(this.mainUi) != null) {
         if (PathUtils2.isArchive(url)) {
            ArchiveInfo a = ArchiveInfo.parse(url);
            FileOpener.openArchive(a != null ? a.getType() : 0, url, task, null);
            return;
         }
         if (PathUtils2.isFolder(url)) {
            FileOpener.openFolder(url, false, null, task, null);
            return;
         }
         if (PathUtils2.isMedia(url)) {
            FileOpener.openMedia(url, null, null, task, null);
         }
      }

   }

   @Override
   public void setSubtitle(String title) {
      FVMainUIService.getInstance().setSubtitle(title);
   }

   @Override
   public void setAdjustSizeIconVisibility(boolean visible) {
      if (this.mainUi.getRootView() instanceof FloatWindow) {
         ((FloatWindow)this.mainUi.getRootView()).setAdjustSizeIconVisibility(visible);
      }

   }

   @Override
   public void setLocale(Locale locale) {
      FVMainUIService.getInstance().setLocale(locale);
   }

   @Override
   public String getName() {
      try {
         return FVMainUIService.getInstance().getShareHistory().getLast();
      } catch (Exception e) {
         return null;
      }
   }

   @Override
   public void startShare(Intent i, boolean autoClose, String label, ArrayList fileList, boolean needConfirm, Bitmap bitmap, ShareCallback callback) {
      if (this.activeOpener != null) {
         return;
      }
      String url = i.getDataString();
      boolean addUrlToIntent;
      if (i.hasExtra("url")) {
         url = i.getStringExtra("url");
         addUrlToIntent = true;
      } else {
         addUrlToIntent = false;
      }

      ArrayList selection;
      if (PathUtils2.isNetworkPath(url)) {
         if (FileTypes.isVideo(url) || FileTypes.isAudio(url)) {
            this.sendIntent(i, new PluginRegistry.ResolverInfo("Y", GalnoNoMainUI.accessContext(this.mainUi).getPackageName(), FooPlayerProxy.class.getName(), "android.intent.action.VIEW", null), fileList, false, null);
            return;
         }

         if (App.httpServerState == 0) {
            FVMainUIService.getInstance().startHttpServer();
         }

         // The BaseFile created for a network path must be an HttpOpenableFile, or this cast
         // throws.
         if (!((HttpOpenableFile)BaseFile.createInstance(url)).canHttpOpen()) {
            this.downloadFile(url, FileTypes.getMimeType(url), needConfirm);
            return;
         }

         // Rewrite the paths so the target app reads them through the local HTTP server.
         int p2pServerPort = FVMainUIService.getInstance().getHttpPort();
         if (p2pServerPort != 0) {
            String webPath = HttpServer.toHttpUrl(url, FVMainUIService.getInstance().getHttpPort(), true);
            // The type is read first because setDataAndType replaces both data and type; passing
            // it back keeps the MIME type.
            String type = i.getType();
            i.setDataAndType(Uri.parse(webPath), type);
            if (fileList != null) {
               selection = new ArrayList();
               // fileList entries must be Strings; each is rewritten with the same port, so the
               // selection matches the rewritten data Uri.
               for (String path : (ArrayList<String>) fileList) {
                  selection.add(HttpServer.toHttpUrl(path, p2pServerPort, true));
               }
            } else {
               selection = fileList;
            }

            if (addUrlToIntent) {
               i.putExtra("url", webPath);
            }
         } else {
            selection = fileList;
         }
      } else {
         selection = fileList;
      }

      // True only when label equals the localized share-via string, as setItemList passes; the
      // "open with" label from appendItems or setShown gives false.
      boolean hasSetLabel = ResourceHelper.getString(R.string.action_share_via).equals(label);
      UrlOpener opener = new UrlOpener(FVMainUIService.getInstance());
      // Stored before show so that any startShare call made while the sheet is up returns early.
      this.activeOpener = opener;
      opener.show(i, autoClose, label, needConfirm, FVMainUIService.getInstance().screenHeight,
              new ShareTargetListener(this, needConfirm, url, hasSetLabel, i, selection, bitmap, opener, callback),
              new ShareDismissListener(this), new ShareCancelListener(this));
   }

   @Override
   public void loadSet(WorkflowInfo w, boolean autoClose, List fileList, CompletionCallback callback, FloatWindow container) {
      FloatWindow page = container == null ? FVMainUIService.getInstance().mainWindow : container;
      FooInternalUI iui = ((FooFloatWndUI)page).getLastInternalUI();
      if (iui instanceof WorkflowUI && ((WorkflowUI)iui).workflow.id.equalsIgnoreCase(w.id)) {
         boolean isActive = this.isActive();
         if (!isActive) {
            this.setDarkMode(false);
         }

         ((WorkflowUI)iui).run(autoClose, fileList, new WorkflowFinishListener(this, isActive, callback));
         return;
      }
      this.loadIcon(w.id, WindowUtils.getWindow(this.mainUi.contentRoot));
      // loadIcon posts on this same handler with no delay, so its runnable runs before this one
      // queued 200 ms later.
      GalnoNoMainUI.accessHandler(this.mainUi).postDelayed(new RunWorkflowRunnable(this, w, autoClose, fileList, page, callback), 200L);
   }

   @Override
   public boolean isActive() {
      return App.mainShown;
   }

   @Override
   public void setFocused(boolean canTouch) {
      GalnoNoMainUI.accessSetForeground(this.mainUi, true);
      if (!canTouch && !FVMainUIService.getInstance().isLocked()) {
         return;
      }
      FVMainUIService.getInstance().focus();
   }

   @Override
   public void openWithPair(String srcFile, String filePath, DataCallback callback) {
      BaseFile dstFile = BaseFile.createInstance(srcFile);
      if (dstFile == null) {
         callback.onData(Boolean.FALSE, null);
         return;
      }
      Task task = new RenameTask(dstFile, filePath, SystemUtils.getUiContext());
      task.addTaskStatusChangeListener(new RenameStatusListener(this, callback));
      task.start(true, false);
   }

   @Override
   public void sendIntent(Intent data, PluginRegistry.ResolverInfo appInfo, ArrayList selected, boolean addShareBack, Bitmap bmp) {
      this.startActivityFromIntent(data, appInfo, selected, addShareBack, bmp, 0);
   }

   @Override
   public int getIndex(boolean root) {
      return FVMainUIService.getInstance().getIndex(root);
   }

   @Override
   public void loadIcon(String text, FloatWindow page) {
      GalnoNoMainUI.accessHandler(this.mainUi).post(new LoadIconRunnable(this, text, page));
   }

   @Override
   public void setHint(String packageName, String message) {
      FVMainUIService.getInstance().showHint(packageName, message);
   }

   @Override
   public void setShown(String title, boolean blocked) {
      String type = FileTypes.getMimeType(title);
      boolean isInternal = false;
      if (!blocked) {
         PluginRegistry.ResolverInfo appInfo = PluginRegistry.getDefaultApp(GalnoNoMainUI.accessContext(this.mainUi), PluginRegistry.createIntent(null, title));
         if (appInfo != null && appInfo.internal.equalsIgnoreCase("y")) {
            isInternal = true;
         }
      }

      if (!blocked && (isInternal || !type.equalsIgnoreCase("*/*"))) {
         this.startShare(SystemUtils.createViewIntent(title, isInternal && type.equalsIgnoreCase("*/*") ? "text/*" : type), true,
                 GalnoNoMainUI.accessContext(this.mainUi).getString(R.string.menu_open_with), null, false, null, null);
         return;
      }
      this.showOpenWithDialog(title);
   }

   @Override
   public void reportError(String info, String trace, boolean fatal, String title, String source, String userTips) {
      // The runnable takes the arguments in a different order: info, fatal, trace, title,
      // userTips, source.
      App.mainHandler.post(new ReportErrorRunnable(this, info, fatal, trace, title, userTips, source));
   }

   @Override
   public void setWidth(int width) {
      FVMainUIService.getInstance().setWidth(width);
   }

   @Override
   public void openRange(int start, int end, DataCallback callback) {
      FVMainUIService.getInstance().openRange(start, end, callback);
   }

   @Override
   public void openItemWith(String source, FileOptions option, DataCallback callback) {
      // Posted so OpenItemRunnable opens source with option on the main thread.
      App.mainHandler.post(new OpenItemRunnable(this, source, option, callback));
   }

   @Override
   public int getIndexOf(String item) {
      PluginItem.ItemInfo id = this.findItem(item);
      if (id != null) {
         return id.iconId;
      }
      return 0;
   }

   @Override
   public boolean isEmpty() {
      return PermissionChecker.isGranted(App.context);
   }

   @Override
   public void openFile(String fileName, int targetX, int targetY, int index, boolean appendToScreenSize, DataCallback callback) {
      List actions = new ArrayList();
      StringBuilder builder = new StringBuilder();
      builder.append("findAndInput_");
      if (!SystemUtils.isEmpty(fileName)) {
         builder.append(fileName);
      }

      actions.add(builder.append("(" + index + "," + (appendToScreenSize ? 1 : 0) + "," + targetX + "," + targetY + ")").toString());
      FVMainUIService.getInstance().runActions(null, actions, callback);
   }

   @Override
   public int indexOfView(View view) {
      ContainerManager manager = this.mainUi.containerManager;
      if (manager == null) {
         return -1;
      }
      return manager.indexOf(view);
   }

   @Override
   public String resolveName(String displayName) {
      PluginItem.ItemInfo item = PluginManager.find(displayName);
      return item != null ? item.title : null;
   }

   @Override
   public void onItemsChanged(DataCallback callback) {
      FVMainUIService.getInstance().addChangeCallback(callback);
   }
}
