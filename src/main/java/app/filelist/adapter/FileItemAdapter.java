/*
 * Supplies the base binding for one file or folder: name, type icon, thumbnail or extension label,
 * hidden-file dimming, broken-link styling and an optional tag overlay. Subclasses inflate other
 * layouts, run this binding first and then adjust their own views. Each bind resets every view it
 * touches because views are reused for different items. An optional TextFormatter styles the name,
 * and an optional ItemListener is told after all default binding.
 */
package app.filelist.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.galnono.android.fooclasses.FolderImageView;
import com.galnono.android.modules.filemgr.FileViewHolder;
import com.galnono.android.modules.fs.ui.BaseViewHolder;
import com.galnono.android.modules.fs.ui.GroupViewHolder;

import app.files.FileTypes;
import app.files.PathUtils2;
import app.files.StringEquality;

import app.thumbnail.IconManager;
import app.thumbnail.ImageLoader;

import app.vfs.AppFile;
import app.vfs.BaseFile;
import app.vfs.FileItem;

import inflater.ViewInflater;

import group.GroupSource;

import items.ItemAdapter;

import com.galnono.android.galnono.fvfile.R;

public class FileItemAdapter implements ItemAdapter {

    /**
     * Tag data cached per item under the tags_info extra: up to two app tags shown as icons and
     * the remaining tags joined as text. The fields stay null until a tag query fills them.
     */
    static class TagInfo {
        String primaryTag = null;
        String secondaryTag = null;
        String allTags = null;

    }


    private ItemListener listener;
    protected Context context;
    protected TextFormatter formatter;

    public FileItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void bind(BaseViewHolder viewHolder, Object item) {
        bindFileItem((FileViewHolder) viewHolder, (BaseFile) item);
    }

    @Override
    public void setFormatter(TextFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public View createView(ViewGroup parent) {
        return ViewInflater.from(context).inflate(R.layout.foo_file_item, parent, false);
    }

    @Override
    public void bindGroup(GroupViewHolder viewHolder, GroupSource.GroupItem group, int index) {

    }

    @Override
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public FileViewHolder createViewHolder(View view) {
        return new FileViewHolder(view);
    }

    /**
     * Subclasses return false to keep the overlay hidden; bindOverlay checks this first.
     */
    protected boolean isOverlayVisible(BaseFile file) {
        return true;
    }

    /**
     * Rows without an overlay view have a null overlay and skip tag binding.
     */
    protected void bindOverlay(FileViewHolder viewHolder, BaseFile item) {
        if (isOverlayVisible(item)) {
            FileItemOverlay overlay = viewHolder.overlay;
            if (overlay != null)
                overlay.bindTags(viewHolder.itemView, item);
        }
    }

    public void bindFileItem(FileViewHolder viewHolder, BaseFile item) {
        // Set first because FileItemOverlay compares this tag by identity when async tag results
        // arrive, so it must already hold the current item.
        viewHolder.itemView.setTag(item);
        viewHolder.nameText.setVisibility(View.VISIBLE);
        viewHolder.videoIcon.setVisibility(View.GONE);
        if (formatter != null) {
            viewHolder.nameText.setText(formatter.format(item.getName(), item));
        } else {
            viewHolder.nameText.setText(item.getName());
        }

        IconManager.Icon icon = IconManager.instance().getIcon(item);
        viewHolder.iconView.setImageDrawable(icon.drawable);
        if (viewHolder.iconView instanceof FolderImageView) {
            if (item.isDir()) {
                ((FolderImageView) viewHolder.iconView).setFolderTypeIcon(item.getAbsolutePath());
            } else {
                ((FolderImageView) viewHolder.iconView).setFolderTypeIcon(null);
            }
            ((FolderImageView) viewHolder.iconView).setLinkFlag(item.isLink());
        }

        // Hidden on every bind; for folders, bindOverlay can show parts of it again.
        if (viewHolder.overlay != null) {
            viewHolder.overlay.hide();
        }

        if (viewHolder.extText != null) {
            // INVISIBLE rather than GONE, so the label keeps its space in the layout.
            viewHolder.extText.setVisibility(View.INVISIBLE);
        }
        // Folders get the overlay and a cleared loader. Files whose type supports thumbnails load
        // one, app files by path and others by thumbnail URL or absolute path, with a video marker
        // for video paths. Any other file clears the loader.
        if (item.isDir()) {
            bindOverlay(viewHolder, item);
            ImageLoader.clear(viewHolder.iconView);
        } else if (IconManager.instance().supportsThumbnail(item)) {
            if (item instanceof AppFile) {
                ImageLoader.load(item.getPath(), viewHolder.iconView);
            } else {
                String thumbnailUrl = item.getThumbnailUrl(null);
                if (thumbnailUrl == null)
                    thumbnailUrl = item.getAbsolutePath();
                ImageLoader.load(thumbnailUrl, viewHolder.iconView);
                if (FileTypes.isVideo(item.getAbsolutePath())) {
                    viewHolder.videoIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ImageLoader.clear(viewHolder.iconView);
            // Only the unknown and zip icons get the extension label, shortened by ellipsize with
            // a limit of 4 and "..." as the ellipsis.
            if (viewHolder.extText != null && (icon.resId == R.drawable.file_format_unknow || icon.resId == R.drawable.file_format_zip)) {
                String ext = PathUtils2.getExtension(item.getName());
                viewHolder.extText.setVisibility(View.VISIBLE);
                viewHolder.extText.setText(StringEquality.ellipsize(ext, 4, "..."));
            }
        }

        float alpha;
        // Names starting with a dot, such as .nomedia, are drawn at 30% alpha on the icon and on
        // both dim views.
        if (item.getName().startsWith("."))
            alpha = 0.3f;
        else
            alpha = 1f;

        viewHolder.iconView.setAlpha(alpha);
        if (viewHolder.dimView != null)
            viewHolder.dimView.setAlpha(alpha);
        if (viewHolder.extraDimView != null)
            viewHolder.extraDimView.setAlpha(alpha);

        // A link whose target no longer exists is faded to 50% and struck through; otherwise both
        // are reset, because paint flags persist on a reused text view.
        if (item instanceof FileItem.LinkChecker && !((FileItem.LinkChecker)item).isLinkedFileExists()) {
            viewHolder.contentView.setAlpha(0.5f);
            viewHolder.nameText.getPaint().setFlags(viewHolder.nameText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.contentView.setAlpha(1);
            viewHolder.nameText.getPaint().setFlags(viewHolder.nameText.getPaint().getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
        // Called last so the listener can change anything set above.
        if (listener != null)
            listener.onBind(viewHolder, item);
    }
}
