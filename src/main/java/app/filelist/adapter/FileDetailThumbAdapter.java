/*
 * Extends the detail row so that folders show a loaded thumbnail inside a framed folder background
 * instead of a type icon, while files keep the plain detail binding. The detail binding runs
 * first, and the thumbnail container and icon are then reset for every item because rows are
 * recycled. Overlay binding is turned off for this adapter and its subclass.
 */
package app.filelist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.galnono.android.fooclasses.FolderImageView;
import com.galnono.android.modules.filemgr.FileDetailViewHolder;
import com.galnono.android.modules.filemgr.FileViewHolder;
import com.galnono.android.modules.fs.ui.BaseViewHolder;

import imageoptions.DisplayOptions;

import imagescale.ScaleType;

import app.files.DimenUtils;

import app.thumbnail.ImageLoader;

import app.vfs.BaseFile;

import imagetarget.ImageTarget;

import com.galnono.android.galnono.fvfile.R;

public class FileDetailThumbAdapter extends FileDetailAdapter {
    private DisplayOptions thumbOptions;

    /**
     * Lazily builds one shared option set for folder thumbnails, cached in memory and on disk,
     * stretched to the view and decoded as RGB_565; for files it returns null, but here it is only
     * called with folders.
     */
    private DisplayOptions getThumbOptions(boolean isDir) {
        if (isDir) {
            if (thumbOptions == null) {
                thumbOptions = new DisplayOptions.Builder().cacheInMemory(true).cacheOnDisk(true).scaleType(ScaleType.EXACTLY_STRETCHED).config(Bitmap.Config.RGB_565).build();
            }
            return thumbOptions;
        } else
            return null;
    }


    public FileDetailThumbAdapter(Context context) {
        super(context);
        // Runs after the field initializer, so the overlay stays off for every bind of this
        // adapter.
        overlayEnabled = false;
    }

    @Override
    public void bind(BaseViewHolder viewHolder, Object item) {
        bindFileItem((FileViewHolder) viewHolder, (BaseFile) item);
    }

    @Override
    public void bindFileItem(FileViewHolder viewHolder, BaseFile item) {
        super.bindFileItem(viewHolder, item);

        FileDetailViewHolder holder = (FileDetailViewHolder) viewHolder;
        View parent = holder.thumbContainer;
        if (item.isDir()) {
            parent.setBackgroundResource(R.drawable.file_folder_pic);
        } else {
            parent.setBackground(null);
        }

        // Clears the folder-type marker that the base binding set from the path, because the
        // folder is shown by its thumbnail instead.
        if (viewHolder.iconView instanceof FolderImageView)
            ((FolderImageView) viewHolder.iconView).setFolderTypeIcon(null);

        if (item.isDir()) {
            // Drops the previous drawable first so a recycled row does not show another item's
            // image while the thumbnail loads; the 4dp padding insets the image inside the folder
            // frame.
            holder.iconView.setImageDrawable(null);
            int margin = DimenUtils.dp(4);
            parent.setPadding(margin, margin, margin, margin);
            String thumbnailUrl = item.getThumbnailUrl(null);
            // Without a thumbnail URL, the folder's absolute path is handed to the loader.
            if (thumbnailUrl == null)
                thumbnailUrl = item.getAbsolutePath();
            ImageLoader.loadWithOptions(thumbnailUrl, new ImageTarget(holder.iconView, ImageLoader.placeholder, ImageLoader.errorImage), getThumbOptions(item.isDir()));
        } else {
            parent.setPadding(0, 0, 0, 0);
        }
    }
}
