/*
 * Fills a property panel for one or more files. updateFiles first hides every optional row. It
 * then shows rows and sets text by selection size and file kind: app, audio, video, image, APK,
 * downloaded item or directory. A single non-directory file is filled from the file's own data and
 * the method returns without scanning. Directories and multiple selections use cached stats from
 * the file's extras, or else start a ScanTask whose listeners post throttled updates to the UI
 * thread through postStatsUpdate and applyStats. Background results are dropped when shownFile or
 * currentTask no longer match, and initViews must run before any update.
 */
package com.galnono.android.modules.fs.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galnono.backup.FileActions;

import callback.DataCallback;
import callback.DismissCallback;

import com.galnono.android.App;
import com.galnono.android.keywords.KeywordList;
import com.galnono.android.modules.downloadmgr.DownloadItem;
import com.galnono.android.modules.fs.ui.widget.WidgetFileContains;
import com.galnono.android.task.Task;
import com.galnono.android.task.TaskEvent;
import com.galnono.android.task.TaskProgressListener;
import com.galnono.android.task.TaskStatusListener;
import com.galnono.android.widget.LifecycleWidget;
import com.galnono.android.widget.TagItem;

import app.filetask.FileStats;
import app.filetask.ScanTask;

import media.MediaFileBase;

import app.progress.PluginItem;

import java.util.ArrayList;
import java.util.List;

import dialogs.ChecksumDialog;
import dialogs.PermissionDialog;

import app.files.BitmapUtils;
import app.files.ByteCountFormat;
import app.files.CacheCleaner;
import com.galnono.android.utils.ClipboardUtils;
import app.files.DimenUtils;
import app.files.DrawableUtils;
import utils.DurationFormat;
import app.files.FileTypes;
import app.files.Logger;
import app.files.PackageUtils;
import app.files.PathUtils2;
import app.files.PluginRegistry;
import app.files.ResourceHelper;
import utils.ShareUtils;
import files.TagUtils;
import utils.TimeFormat;
import app.files.Toast;

import me.gujun.android.taggroup.TagGroup;

import menu.MenuHelper;

import app.vfs.AppFile;
import app.vfs.BaseFile;
import app.vfs.HttpOpenableFile;
import app.vfs.MusicFile;
import app.vfs.PicFile;
import app.vfs.VideoItem;

import app.album.local.AlbumEntry;
import app.album.local.LocalAlbum;
import albums.MusicAlbumFile;
import app.album.local.VideoAlbumFile;

import app.thumbnail.ImageLoader;

import com.galnono.android.galnono.fvfile.R;

public class FilePropertyView extends LinearLayout implements LifecycleWidget {
   private View rowCount = null;
   private View rowTime = null;
   private View rowLocation = null;
   private View rowLinkLocation = null;
   private View rowTag = null;
   private View rowPermission = null;
   private View rowChecksum = null;
   private View rowSize = null;
   private View rowResolution = null;
   private View rowUnique1 = null;
   private View rowUnique2 = null;
   private View rowUnique3 = null;
   private ImageView thumbnailView;
   private TagGroup tagGroup = null;
   private ImageView editNameButton;
   private TextView typeText;
   private TextView pathText;
   private TextView sizeView;
   private WidgetFileContains fileContains;
   private TextView nameCountText;
   private TextView timeText;
   private TextView permissionText;
   private TextView linkTargetText;
   private TextView resolutionText;
   /**
    * When true, applyStats passes per-type byte sizes to the contains widget along with the
    * counts; when false it passes counts only.
    */
   private boolean showMediaFilesSize = false;
   /**
    * When false, HTTP-backed entries hide the count row, and updateFiles starts no scan for them.
    */
   private boolean showItemCount = true;
   /**
    * The scan for the current selection. It is replaced on each updateFiles, and runnables posted
    * by postStatsUpdate compare against it to discard results from an older scan.
    */
   private ScanTask currentTask;
   /**
    * Kept so cancelTasks can detach the listeners from the task before stopping it.
    */
   private TaskProgressListener progressListener = null;
   private TaskStatusListener statusListener = null;
   /**
    * Set only when exactly one file is shown, and null for zero or several. Async tag and APK
    * lookups compare against it by identity before touching the views.
    */
   private BaseFile shownFile = null;

   /**
    * Package-private so TagEditDoneListener can notify the host after tags change. Every use in
    * this class checks it for null first.
    */
   PropertyViewCallback callback;
   private OnFileCountUpdateListener fileCountListener;

   public interface PropertyViewCallback {
      boolean canEdit(BaseFile bf);

      void onEditClick(BaseFile bf);

      void onTagsChanged(BaseFile bf);

      boolean isLinkable(String path);

      /**
       * target is the clicked file's absolute path for a single selection, the raw link target for
       * a symlink row, or null when several files share the location row.
       */
      void onLinkClick(String path, String target);

      void onSourceUrlClick(String url);
   }

   /**
    * Supplies an empty onSourceUrlClick, so a host that never shows download items implements only
    * the other five methods.
    */
   public static abstract class PropertyViewCallbackAdapter implements PropertyViewCallback {

      @Override
      public void onSourceUrlClick(String url) {
      }
   }

   public FilePropertyView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Callers pass -1 for an unknown duration and never send it here; they show the unknown string
    * instead.
    */
   private String formatDuration(long duration) {
      DurationFormat df = new DurationFormat();
      return df.format(duration);
   }

   /**
    * Fetches tags for the file's tag URL in the background and keeps only names accepted by
    * TagUtils.isValidTag. The list is applied on the UI thread. Package-private because
    * TagEditDoneListener calls it again after editing.
    */
   final void loadTags(BaseFile bf) {
      KeywordList.getUrlTags(TagUtils.toUrl(bf), new DataCallback() {
         @Override
         public void onData(Object key, Object data) {
            List<TagItem> tags = new ArrayList<>();
            // A null result gives an empty list, which still replaces whatever tags the group
            // showed before.
            if (data != null) {
               List<String> ts = (List) data;
               for (int i = 0; i < ts.size(); i++) {
                  String tn = ts.get(i);
                  Logger.log("EEE", "get file tag:" + tn);
                  if (TagUtils.isValidTag(tn)) {
                     TagItem t = new TagItem(tn);
                     tags.add(t);
                  }
               }
            }

            DrawableUtils.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  // The panel may have moved to another file, or to a multi-selection where
                  // shownFile is null, while the tags loaded. The identity check drops such a
                  // stale result.
                  if (shownFile != bf) {
                     return;
                  }
                  tagGroup.setTags(tags);
               }
            });
         }
      });
   }
   
   /**
    * Clears the counts and size left from the previous selection before the new one is laid out.
    */
   private void resetView() {
      fileContains.setCounts(0, 0);
      sizeView.setText(null);
      rowCount.setVisibility(View.VISIBLE);
      tagGroup.z();
   }

   private void setSizeText(TextView view, long total) {
      setSizeWithRatio(view, total, -1);
   }

   /**
    * A negative total shows N/A. Otherwise it shows the formatted size plus the exact byte count,
    * and a positive ratio adds a second line with total as a percentage of ratio. Example: total
    * 250 and ratio 1000 give f = 0.25, round(2500) / 100 = 25.0, shown as "25.0%". setSizeText
    * passes -1 to skip that line.
    */
   private void setSizeWithRatio(TextView view, long total, long ratio) {
      StringBuilder sb = new StringBuilder();

      if ( total < 0 ) {
         sb.append("N/A");
      } else {
         sb.append(CacheCleaner.formatSize(total));
         sb.append(" (");
         sb.append(ByteCountFormat.formatBytes(total));
         sb.append(" ");
         sb.append(ResourceHelper.getString(R.string.property_bytes));
         sb.append(")");
         if (ratio > 0) {
            float f = (float) total / (float) ratio;
            // Rounding f * 10000 and dividing by 100 keeps two decimal places of the percentage. A
            // result of exactly zero prints "0.0" directly.
            sb.append("\n" + (0.0f != f ? Float.toString(Math.round(f * 10000f) / 100f) : "0.0"));
            sb.append("%");
         }
      }
      view.setText(sb.toString());
   }
   
   /**
    * Takes counts from the progress snapshot pi when one is given, and otherwise from the
    * FileStats fs. If both are null, nothing changes. The counts go to the contains widget, the
    * total goes to the size row, and the numbers are reported to fileCountListener.
    */
   private void applyStats(List<BaseFile> bfs, PluginItem pi, FileStats fs, boolean isContainsFile) {
      long dirCount, fileCount, audioCount, imageCount, videoCount, totalSize, audioSize, imageSize, videoSize;
      if (pi == null) {
         if (fs == null) {
            return;
         }

         dirCount = fs.dirCount;
         fileCount = fs.fileCount;
         audioCount = fs.audioCount;
         imageCount = fs.imageCount;
         videoCount = fs.videoCount;
         totalSize = fs.totalSize;
         audioSize = fs.audioSize;
         imageSize = fs.imageSize;
         videoSize = fs.videoSize;
      } else {
         dirCount = pi.dirCount;
         fileCount = pi.fileCount;
         audioCount = pi.audioCount;
         imageCount = pi.imageCount;
         videoCount = pi.videoCount;
         totalSize = pi.totalSize;
         audioSize = pi.audioSize;
         imageSize = pi.imageSize;
         videoSize = pi.videoSize;
      }

      // The > 0 guard keeps the file count at zero instead of letting it become -1 when nothing
      // was counted.
      if (isContainsFile && fileCount > 0) {
         // exclude itself
         fileCount--;
      }
      if (showMediaFilesSize) {
         fileContains.setTypeSizes(fileCount, dirCount, audioCount, audioSize, imageCount, imageSize, videoCount, videoSize);
      } else {
         fileContains.setTypeCounts(fileCount, dirCount, audioCount, imageCount, videoCount);
      }

      setSizeText(sizeView, totalSize);

      if (fileCountListener != null) {
         // Reports are suppressed while the scan is stopping, so a cancelled scan does not report
         // partial totals. With no task, as with cached stats, the report always goes through.
         if (currentTask == null || !currentTask.isStopping()) {
            fileCountListener.onFileCountUpdate(bfs, totalSize, fileCount, dirCount);
         }
      }
   }

   /**
    * Captures the task at posting time and continues on the UI thread. If updateFiles or onDestroy
    * has replaced or cleared currentTask by then, the update is dropped. Without a progress
    * snapshot, it reads the task's result instead.
    */
   private void postStatsUpdate(List<BaseFile> bfs, PluginItem pi, boolean isContainsFile) {
      if (currentTask == null) {
         return;
      }

      final ScanTask task = currentTask;
      DrawableUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (task != currentTask) {
               return;
            }
            if (pi == null) {
               if (currentTask == null) {
                  return;
               }
               FileStats fs = currentTask.getResult();
               applyStats(bfs, null, fs, isContainsFile);
            } else {
               applyStats(bfs, pi, null, isContainsFile);
            }
         }
      });
   }

   public void setShowItemCount(boolean show) {
      showItemCount = show;
   }

   /**
    * Must run once, after the layout is inflated and before updateFiles or showFile. The other
    * methods use the fields bound here without null checks.
    */
   public void initViews() {
      typeText = findViewById(R.id.property_type_text);
      editNameButton = findViewById(R.id.iv_edit_name);
      pathText = findViewById(R.id.property_type_path);
      fileContains = findViewById(R.id.v_file_contains);
      fileContains.init();
      rowSize = findViewById(R.id.row_size);
      sizeView = findViewById(R.id.property_type_size);

      rowCount = findViewById(R.id.row_count);
      nameCountText = findViewById(R.id.property_type_name_count);

      rowTime = findViewById(R.id.row_time);
      timeText = findViewById(R.id.property_type_time);

      rowLocation = findViewById(R.id.row_location);

      rowTag = findViewById(R.id.row_tag);
      tagGroup = (TagGroup) findViewById(R.id.tag_group);

      rowUnique1 = findViewById(R.id.row_property_unique1);
      rowUnique2 = findViewById(R.id.row_property_unique2);
      rowUnique3 = findViewById(R.id.row_property_unique3);

      rowPermission = findViewById(R.id.row_perm);
      permissionText = rowPermission.findViewById(R.id.property_type_permission);

      rowChecksum = findViewById(R.id.row_checksum);

      thumbnailView = findViewById(R.id.iv_thumbnail);

      rowResolution = findViewById(R.id.row_resolution);
      resolutionText = findViewById(R.id.property_resolution_value);

      rowLinkLocation = findViewById(R.id.row_link_location);
      // The link row starts hidden. updateFiles shows it only for a single file that is a link and
      // whose permission row is visible.
      rowLinkLocation.setVisibility(GONE);
      linkTargetText = findViewById(R.id.link_target_path);
   }

   /**
    * Stops the scan and drops the listeners. Clearing currentTask makes any runnable already
    * posted by postStatsUpdate see a different task and return.
    */
   @Override
   public void onDestroy() {
      cancelTasks();

      statusListener = null;
      progressListener = null;
      currentTask = null;
   }

   public void setOnFileCountUpdateListener(OnFileCountUpdateListener listener) {
      fileCountListener = listener;
   }

   public void setPropertyViewCallback(PropertyViewCallback callback) {
      this.callback = callback;
   }

   public void setShowMediaFilesSize(boolean show) {
      showMediaFilesSize = show;
   }

   /**
    * Rebuilds the panel for the given selection. It stops the previous scan, hides every optional
    * row, then shows rows by count and file kind. Exceptions are caught and printed, so a failure
    * leaves whatever rows were already set.
    */
   public void updateFiles(final List<BaseFile> bfs, boolean isContainsFile) {
      try {
         // Cancelling first detaches the old listeners, so a late event from the previous
         // selection cannot post into this one. cancelTasks leaves the field set, so it is cleared
         // on the next line.
         cancelTasks();
         currentTask = null;
         shownFile = bfs.size() == 1 ? bfs.get(0) : null;

         resetView();
         typeText.setPadding(0, 0, 0, 0);
         rowSize.setVisibility(View.VISIBLE);
         editNameButton.setVisibility(View.GONE);
         rowUnique1.setVisibility(View.GONE);
         rowUnique2.setVisibility(View.GONE);
         rowUnique3.setVisibility(View.GONE);
         thumbnailView.setVisibility(View.GONE);
         rowResolution.setVisibility(View.GONE);
         rowLinkLocation.setVisibility(View.GONE);
         rowChecksum.setVisibility(View.GONE);
         findViewById(R.id.row_source_url).setVisibility(View.GONE);

         final int count = bfs.size();
         // Contains mode needs exactly one file. With several files, the count row is labelled as
         // a total size instead.
         final boolean containsMode = isContainsFile && count == 1;

         nameCountText.setText(containsMode ? R.string.contains : R.string.total_size);

         pathText.setOnClickListener(null);

         typeText.setText(FileActions.getTypeSummary(bfs, 6));

         // An empty list keeps only the type summary and the size row, which resetView has already
         // cleared. Returning here also avoids bfs.get(0) on an empty list.
         if (count <= 0) {
            rowTime.setVisibility(View.GONE);
            rowCount.setVisibility(View.GONE);
            rowChecksum.setVisibility(View.GONE);
            rowLocation.setVisibility(View.GONE);
            rowTag.setVisibility(View.GONE);
            rowPermission.setVisibility(View.GONE);
            return;
         }

         final BaseFile first = bfs.get(0);
         boolean isHttp = first instanceof HttpOpenableFile;
         // HTTP-backed entries hide the count row when item counting is off. The same flags also
         // decide whether a scan starts at the end of this method.
         if (!showItemCount && isHttp) {
            rowCount.setVisibility(View.GONE);
         } else {
            rowCount.setVisibility(View.VISIBLE);
         }
         // Media entries hide a zero folder count in the contains widget; all other entries show
         // it.
         fileContains.setShowZeroFolder(!(first instanceof MediaFileBase));

         // The location row is hidden for media entries that are several files or a media root,
         // and for album entries that are files or the others bucket. Every other selection shows
         // the first file's location.
         if ((first instanceof MediaFileBase && (bfs.size() > 1 || (bfs.size() == 1 && ((MediaFileBase) first).isRoot())))
               || (first instanceof AlbumEntry && (!first.isDir() || ((AlbumEntry) first).isOthersBucket()))) {
            rowLocation.setVisibility(View.GONE);
         } else {
            rowLocation.setVisibility(View.VISIBLE);
            // A path that PathUtils2.getLocalPath resolves is kept as it is; any other path is
            // normalized first. The resulting BaseFile supplies the display form.
            final String path = PathUtils2.getLocalPath(first.getAbsolutePath()) != null ? first.getAbsolutePath() : PathUtils2.normalize(first.getAbsolutePath());

            final BaseFile bf = BaseFile.createInstance(path);
            pathText.setText(bf.getDisplayPath());
            if (callback != null && callback.isLinkable(path)) {
               pathText.setTextColor(ResourceHelper.getColor(R.color.text_link));
               pathText.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     if (callback != null) {
                        // With several files there is no single target, so null is passed.
                        callback.onLinkClick(path, count == 1 ? first.getAbsolutePath() : null);
                     }
                  }
               });

            } else {
               pathText.setTextColor(ResourceHelper.getColor(R.color.text_dialog_content));
            }
         }

         if (count == 1) {
            boolean isExist = first.exists();
            // The permission row needs both a non-empty permission string and a path for which
            // PathUtils2.canSeePermission is true.
            if (!DrawableUtils.isEmptyText(first.getPermission()) && PathUtils2.canSeePermission(first.getAbsolutePath())) {
               rowPermission.setVisibility(View.VISIBLE);
               permissionText.setText(first.getPermission());
               View editPermissionButton = findViewById(R.id.iv_edit_permission);
               editPermissionButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // Editing permissions requires root mode. Without it, a toast is shown and no
                     // dialog opens.
                     if (!App.rootMode) {
                        Toast.showMessage(R.string.need_open_root_explorer, 1);
                        return;
                     }
                     PermissionDialog dlg = new PermissionDialog(getContext(), first, MenuHelper.getActivity(FilePropertyView.this));
                     // Once the dialog closes, the text is read again from the file, so any change
                     // made in the dialog appears.
                     dlg.setOnDismissListener(new DismissCallback() {
                        @Override
                        public void onDismiss() {
                           permissionText.setText(first.getPermission());
                        }
                     });
                     dlg.show();
                  }
               });

               if (first.isLink()) {
                  rowLinkLocation.setVisibility(View.VISIBLE);
                  // The normalized target decides whether the row is a link and is passed as the
                  // path. The raw target is what the row displays and is passed as the second
                  // argument.
                  String path = PathUtils2.normalize(first.getLinkTarget());
                  linkTargetText.setText(first.getLinkTarget());
                  if (callback != null && callback.isLinkable(path)) {
                     linkTargetText.setTextColor(ResourceHelper.getColor(R.color.text_link));
                     linkTargetText.setOnClickListener((v) -> {
                        if (callback != null) {
                           callback.onLinkClick(path, first.getLinkTarget());
                        }
                     });
                  } else {
                     linkTargetText.setTextColor(ResourceHelper.getColor(R.color.text_dialog_content));
                     // The listener is cleared explicitly because this TextView would otherwise
                     // keep the one set for an earlier linked file.
                     linkTargetText.setOnClickListener(null);
                  }
               }
            } else {
               rowPermission.setVisibility(View.GONE);
            }

            if (callback != null && callback.canEdit(first)) {
               // Right padding keeps the type text clear of the edit button. updateFiles resets
               // the padding to zero on every call.
               typeText.setPadding(0, 0, DimenUtils.dp(17 * 2), 0);
               editNameButton.setVisibility(View.VISIBLE);
               editNameButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     callback.onEditClick(first);
                  }
               });
            }

            // The modified time is shown only for files that exist.
            if (isExist) {
               rowTime.setVisibility(View.VISIBLE);
               timeText.setText(TimeFormat.format(first.getLastModified()));
            } else {
               rowTime.setVisibility(View.GONE);
            }

            // Files with a download_item extra show a source URL row instead of tags. A click goes
            // to the host, a long press toasts the full URL, and the copy and share buttons act on
            // the URL.
            final DownloadItem downloadItem = (DownloadItem) first.getExtra("download_item");
            if (downloadItem == null) {
               // The tag row follows App.hideTags, but tags are loaded either way.
               rowTag.setVisibility(App.hideTags ? GONE : VISIBLE);
               loadTags(first);
               findViewById(R.id.iv_edit_tag).setOnClickListener(new TagEditClickListener(FilePropertyView.this, first));
            } else {
               rowTag.setVisibility(View.GONE);
               findViewById(R.id.row_source_url).setVisibility(View.VISIBLE);
               TextView sourceUrlText = findViewById(R.id.property_source_url);
               sourceUrlText.setText(downloadItem.sourceUrl);
               sourceUrlText.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     if (callback != null) {
                        callback.onSourceUrlClick(downloadItem.sourceUrl);
                     }
                  }
               });

               sourceUrlText.setOnLongClickListener(new View.OnLongClickListener() {
                  @Override
                  public boolean onLongClick(View v) {
                     Toast.showMessage(downloadItem.sourceUrl, 1);
                     return true;
                  }
               });

               findViewById(R.id.iv_copy).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     ClipboardUtils.copy(downloadItem.sourceUrl);
                     Toast.showMessage(R.string.copy_to_clipboard, 0);
                  }
               });

               findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     ShareUtils.share(DrawableUtils.toShareUri(downloadItem.sourceUrl, null), null);
                  }
               });
            }

            // A single non-directory file is complete after this block. Counts are fixed at one
            // file and zero folders, and the method returns without scanning.
            if (!first.isDir()) {
               rowCount.setVisibility(View.GONE);

               long bytes = first.length();
               if (isExist) {
                  // With a dir_stat_dus extra, the size also shows as a share of statSizes[1]. A
                  // missing file hides the size row entirely.
                  long[] statSizes = (long[]) first.getExtra("dir_stat_dus");
                  if (statSizes != null) {
                     setSizeWithRatio(sizeView, bytes, statSizes[1]);
                  } else {
                     setSizeText(sizeView, bytes);
                  }
               } else {
                  rowSize.setVisibility(View.GONE);
               }

               if (first instanceof AppFile) {
                  final AppFile appFile = (AppFile) first;
                  PluginRegistry.PluginEntry info = appFile.getAppInfo();
                  rowTag.setVisibility(View.GONE);
                  rowLocation.setVisibility(View.GONE);
                  rowUnique1.setVisibility(View.VISIBLE);
                  rowUnique2.setVisibility(View.VISIBLE);

                  TextView t = rowUnique1.findViewById(R.id.property_type_name_unique1);
                  t.setText(R.string.package_name);
                  t = rowUnique1.findViewById(R.id.property_type_unique1);
                  t.setText(info.name);
                  t = rowUnique2.findViewById(R.id.property_type_name_unique2);
                  t.setText(R.string.version);
                  t = rowUnique2.findViewById(R.id.property_type_unique2);
                  t.setText(info.versionName + " (" + info.versionCode + ")");

                  thumbnailView.setVisibility(View.VISIBLE);

                  if (DrawableUtils.isEmptyText(info.iconUrl)) {
                     ImageLoader.display(info.icon, thumbnailView, ImageLoader.defaultOptions());
                  } else {
                     ImageLoader.display("app://" + info.getIconUri(), thumbnailView, ImageLoader.defaultOptions());
                  }
               } else if (isExist) {
                  // Checksums are offered only for existing files that are not HTTP-backed.
                  if (!isHttp) {
                     rowChecksum.setVisibility(View.VISIBLE);
                     View checksumView = this.findViewById(R.id.property_checksum);
                     checksumView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           new ChecksumDialog(getContext(), first, MenuHelper.getActivity(FilePropertyView.this)).show();
                        }
                     });
                  }
                  TextView t;
                  // The detail rows are chosen by the type derived from the path. The values come
                  // from cached metadata on known media classes; any other file falls back to
                  // reading tags from the file itself.
                  int fileType = FileTypes.getType(first.getAbsolutePath());
                  if (FileTypes.isAudio(fileType)) {
                     String album = null, artist = null;
                     long duration = -1;
                     if (first instanceof MusicFile) {
                        MusicFile musicFile = (MusicFile) first;
                        album = musicFile.album;
                        artist = musicFile.artist;
                        duration = musicFile.getDuration();
                     } else if (first instanceof MusicAlbumFile) {
                        MusicAlbumFile albumFile = (MusicAlbumFile) first;
                        album = albumFile.album;
                        artist = albumFile.artist;
                        duration = albumFile.duration;
                     } else {
                        // A failure or a null result leaves album and artist empty and duration at
                        // -1, and all three then display as unknown.
                        try {
                           MediaFileBase.MediaTags tags = MediaFileBase.readTags(first.getAbsolutePath());
                           if (tags != null) {
                              album = tags.album;
                              artist = tags.artist;
                              duration = tags.duration;
                           }
                        } catch (Exception e) {
                        }
                     }
                     rowUnique1.setVisibility(View.VISIBLE);
                     rowUnique2.setVisibility(View.VISIBLE);
                     rowUnique3.setVisibility(View.VISIBLE);

                     t = rowUnique1.findViewById(R.id.property_type_name_unique1);
                     t.setText(R.string.music_album);
                     t = rowUnique1.findViewById(R.id.property_type_unique1);
                     t.setText(TextUtils.isEmpty(album) ? ResourceHelper.getString(R.string.unknown) : album);
                     t = rowUnique2.findViewById(R.id.property_type_name_unique2);
                     t.setText(R.string.music_artist);
                     t = rowUnique2.findViewById(R.id.property_type_unique2);
                     t.setText(TextUtils.isEmpty(artist) ? ResourceHelper.getString(R.string.unknown) : artist);

                     t = rowUnique3.findViewById(R.id.property_type_name_unique3);
                     t.setText(R.string.duration);
                     t = rowUnique3.findViewById(R.id.property_type_unique3);
                     t.setText(duration != -1 ? formatDuration(duration) : ResourceHelper.getString(R.string.unknown));
                  } else if (FileTypes.isVideo(fileType)) {
                     rowUnique3.setVisibility(View.VISIBLE);
                     long duration = -1;
                     // The resolution row appears only for classes that provide a resolution.
                     // Videos whose tags are read from the file show only the duration.
                     if (first instanceof VideoItem) {
                        VideoItem item = (VideoItem) first;
                        duration = item.getDuration();

                        rowResolution.setVisibility(View.VISIBLE);
                        resolutionText.setText(item.getResolution());

                     } else if (first instanceof VideoAlbumFile) {
                        VideoAlbumFile vf = (VideoAlbumFile) first;
                        duration = vf.duration;

                        rowResolution.setVisibility(View.VISIBLE);
                        resolutionText.setText(vf.getResolution());

                     } else {
                        try {
                           MediaFileBase.MediaTags tags = MediaFileBase.readTags(first.getAbsolutePath());
                           if (tags != null) {
                              duration = tags.duration;
                           }
                        } catch (Exception e) {
                        }
                     }

                     t = rowUnique3.findViewById(R.id.property_type_name_unique3);
                     t.setText(R.string.duration);
                     t = rowUnique3.findViewById(R.id.property_type_unique3);
                     t.setText(duration != -1 ? formatDuration(duration) : ResourceHelper.getString(R.string.unknown));
                  } else if (FileTypes.isImage(fileType)) {
                     int[] dims = null;
                     if (first instanceof PicFile) {
                        dims = ((PicFile) first).getDimensions();
                     } else if (first instanceof LocalAlbum) {
                        dims = ((LocalAlbum) first).getDimensions();
                     } else {
                        dims = BitmapUtils.readImageSize(first.getAbsolutePath());
                     }
                     // If the dimensions cannot be read, the resolution row stays hidden.
                     if (dims != null) {
                        rowUnique1.setVisibility(View.VISIBLE);
                        t = rowUnique1.findViewById(R.id.property_type_name_unique1);
                        t.setText(R.string.picture_resolution);
                        t = rowUnique1.findViewById(R.id.property_type_unique1);
                        t.setText(dims[0] + "x" + dims[1]);
                     }
                  } else if (!isHttp && FileTypes.isApk(fileType)) {
                     rowUnique1.setVisibility(View.VISIBLE);
                     rowUnique2.setVisibility(View.VISIBLE);

                     t = rowUnique1.findViewById(R.id.property_type_name_unique1);
                     t.setText(R.string.package_name);
                     t = rowUnique1.findViewById(R.id.property_type_unique1);
                     t.setText("...");
                     t = rowUnique2.findViewById(R.id.property_type_name_unique2);
                     t.setText(R.string.version);
                     t = rowUnique2.findViewById(R.id.property_type_unique2);
                     t.setText("...");
                     App.workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           PackageInfo info = PackageUtils.getPackageInfo(first.getAbsolutePath());
                           if (info != null) {
                              App.mainHandler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                    // The user may have switched files while the APK was parsed.
                                    // The shownFile identity check keeps the old result out of the
                                    // rows.
                                    if (shownFile != first) {
                                       return;
                                    }
                                    TextView t = rowUnique1.findViewById(R.id.property_type_unique1);
                                    t.setText(info.packageName);
                                    t = rowUnique2.findViewById(R.id.property_type_unique2);
                                    t.setText(info.versionName + " (" + info.versionCode + ")");

                                 }
                              });
                           }
                        }
                     });
                  }
               }
               // The size is reported with a fixed count of one file and zero folders, as the
               // listener contract states for single non-folder files.
               if (fileCountListener != null) {
                  fileCountListener.onFileCountUpdate(bfs, bytes, 1, 0);
               }

               return;
            } else if (isHttp) {
               // An HTTP directory shows N/A until a scan fills in the size, if a scan runs.
               sizeView.setText("N/A");
            }

            // Cached directory stats from the dir_stat_count extra are applied at once, and no
            // scan starts. A dir_stat_dus extra then replaces the plain size text that applyStats
            // set with one that includes a percentage.
            if (first.getExtra("dir_stat_count") != null) {
               FileStats fs = (FileStats) first.getExtra("dir_stat_count");
               applyStats(bfs, null, fs, containsMode);
               long[] statSizes = (long[]) first.getExtra("dir_stat_dus");
               if (statSizes != null) {
                  setSizeWithRatio(sizeView, fs.totalSize, statSizes[1]);
               }
               return;
            }
         } else {
            // Multiple selections hide the rows that describe a single file. App entries also lose
            // the count and location rows.
            rowTime.setVisibility(View.GONE);
            rowTag.setVisibility(View.GONE);
            rowChecksum.setVisibility(View.GONE);
            if (first instanceof AppFile) {
               rowCount.setVisibility(View.GONE);
               rowLocation.setVisibility(View.GONE);
            }
            rowPermission.setVisibility(View.GONE);
         }

         // A scan runs for directories without cached stats and for multiple selections. It is
         // skipped only for HTTP-backed entries while item counting is off.
         if (showItemCount || !isHttp) {
            currentTask = new ScanTask(bfs);
            currentTask.setCountByType(true);
            progressListener = new TaskProgressListener() {
               // lastUpdate belongs to this listener, so throttling applies per scan. Events at t,
               // t+500 and t+900 ms post at t and at t+900: the first always passes because
               // lastUpdate starts at 0, and t+500 is only 500 ms after the last post.
               long lastUpdate = 0;

               @Override
               public void onProgress(Task task, TaskEvent event) {
                  long current = System.currentTimeMillis();
                  if (current - lastUpdate > 800) {
                     lastUpdate = current;
                     // The progress event itself is cast to PluginItem and used as the snapshot of
                     // counts.
                     postStatsUpdate(bfs, (PluginItem) event, containsMode);
                  }
               }
            };
            currentTask.addProgressListener(progressListener);
            statusListener = new TaskStatusListener() {
               @Override
               public void onStatusChanged(Task task, int oldStatus, int newStatus) {
                  // A final refresh from getResult is posted when the status becomes 3, or becomes
                  // 4 from any status other than 3. A change to 3 followed by 4 therefore produces
                  // one refresh, not two.
                  if ((newStatus == 4 && oldStatus != 3) || newStatus == 3) {
                     postStatsUpdate(bfs, null, containsMode);
                  }
               }
            };
            currentTask.addTaskStatusChangeListener(statusListener);
            // The listeners are attached before start, so no early event is missed.
            currentTask.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Wraps the single file in a new list and passes it to updateFiles.
    */
   public void showFile(BaseFile bf, boolean isContainsFile) {
      List<BaseFile> bfs = new ArrayList<>();
      bfs.add(bf);
      updateFiles(bfs, isContainsFile);
   }

   /**
    * Detaches both listeners before stopping, so callbacks fired during the stop post nothing.
    * currentTask stays set here; updateFiles and onDestroy clear it themselves.
    */
   public void cancelTasks() {
      if (currentTask != null) {
         if (statusListener != null) {
            currentTask.removeTaskStatusChangeListener(statusListener);
         }
         if (progressListener != null) {
            currentTask.removeProgressListener(progressListener);
         }

         currentTask.stop();
      }
   }

   /**
    * size is in bytes, count is files and folders is folders. Single non-folder files report 1 and
    * 0.
    */
   interface OnFileCountUpdateListener {
      void onFileCountUpdate(List<BaseFile> files, long size, long count, long folders);
   }
}
