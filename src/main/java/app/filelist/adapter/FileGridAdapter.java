/*
 * Binds files and folders into grid cells. After the shared binding of FileItemAdapter, folders
 * get a framed background with a loaded thumbnail, a single name line and an optional child count.
 * Files get no frame, two name lines and no count. The tag overlay never appears because
 * isOverlayVisible returns false, while the base binding still hides it on every bind.
 */
package app.filelist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.galnono.android.fooclasses.FolderImageView;
import com.galnono.android.modules.filemgr.FileViewHolder;
import com.galnono.android.modules.fs.ui.BaseViewHolder;

import imageoptions.DisplayOptions;

import imagescale.ScaleType;

import app.files.DimenUtils;

import app.thumbnail.ImageLoader;

import app.vfs.BaseFile;

import imagetarget.ImageTarget;

import com.galnono.android.galnono.fvfile.R;

public class FileGridAdapter extends FileItemAdapter {
    private DisplayOptions thumbOptions;

    public FileGridAdapter(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseViewHolder viewHolder, Object item) {
        bindFileItem((FileViewHolder) viewHolder, (BaseFile) item);
    }

    /**
     * Lazily creates one shared option set for folder thumbnails, with memory and disk cache,
     * stretched scaling and RGB_565; it returns null for files, though only folders reach it.
     */
    private DisplayOptions getThumbOptions(boolean isDir) {
        if (isDir) {
            if (thumbOptions == null) {
                thumbOptions = new DisplayOptions.Builder().cacheInMemory(true).cacheOnDisk(true).scaleType(ScaleType.EXACTLY_STRETCHED).config(Bitmap.Config.RGB_565).build();
            }
            return thumbOptions;
        } else {
            return null;
        }
    }

    @Override
    protected boolean isOverlayVisible(BaseFile file) {
        return false;
    }


    @Override
    public void bindFileItem(FileViewHolder viewHolder, BaseFile item) {
        super.bindFileItem(viewHolder, item);
        View parent = viewHolder.iconContainer;
        if (item.isDir()) {
            parent.setBackgroundResource(R.drawable.file_folder_pic);
        } else {
            parent.setBackground(null);
        }

        // Undoes the path-based folder-type marker from the base binding, since folders show a
        // thumbnail instead.
        if (viewHolder.iconView instanceof FolderImageView)
            ((FolderImageView) viewHolder.iconView).setFolderTypeIcon(null);
        if (item.isDir()) {
            // Clears the recycled image before loading; the 7dp padding keeps the thumbnail inside
            // the folder frame, and the absolute path stands in when there is no thumbnail URL.
            viewHolder.iconView.setImageDrawable(null);
            int margin = DimenUtils.dp(7);
            parent.setPadding(margin, margin, margin, margin);
            String thumbnailUrl = item.getThumbnailUrl(null);
            if (thumbnailUrl == null)
                thumbnailUrl = item.getAbsolutePath();
            ImageLoader.loadWithOptions(thumbnailUrl, new ImageTarget(viewHolder.iconView, ImageLoader.placeholder, ImageLoader.errorImage), getThumbOptions(item.isDir()));

            viewHolder.nameText.setLines(1);
            viewHolder.nameText.setVisibility(View.VISIBLE);
            // The count appears only when the child_count extra was set, and is hidden otherwise
            // so a recycled cell drops an old count.
            Object count = item.getExtra("child_count");
            if (count != null) {
                viewHolder.countText.setVisibility(View.VISIBLE);
                viewHolder.countText.setText(count.toString());
            } else {
                viewHolder.countText.setVisibility(View.GONE);
            }
        } else {
            parent.setPadding(0, 0, 0, 0);
            viewHolder.countText.setVisibility(View.GONE);
            viewHolder.nameText.setLines(2);
        }
    }
}
