/*
 * Drives the small overlay on a file row: a favorite or tag icon, an optional second icon and a
 * tag text line. bindTags checks in order for a badge, then a built-in favorite marker, then tags
 * cached on the item, and otherwise starts an async tag query. Query results come back through
 * applyTags, which shows them only while the row's tag still holds the same item. hide clears
 * whatever an earlier item left.
 */
package app.filelist.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnono.android.fooclasses.FolderImageView;
import com.galnono.android.keywords.KeywordList;

import items.BadgeManager;

import app.files.DrawableUtils;
import app.files.PathUtils2;
import files.TagUtils;

import app.thumbnail.ImageLoader;

import app.vfs.BaseFile;
import app.vfs.BookmarkFile;
import app.vfs.HistoryFile;

import com.galnono.android.galnono.fvfile.R;

public class FileItemOverlay {

    public FolderImageView iconView;
    public ImageView favoriteView;
    public ImageView secondIconView;
    public TextView tagText;
    public BaseFile file;

    public FileItemOverlay(FolderImageView iconView, ImageView favoriteView, ImageView secondIconView, TextView tagText) {
        this.iconView = iconView;
        this.favoriteView = favoriteView;
        this.secondIconView = secondIconView;
        this.tagText = tagText;
    }

    public void bindTags(View viewTag, BaseFile item) {
        file = item;
        BadgeManager.Badge badge = BadgeManager.instance().getBadge(item);
        // A badge wins over all tags; with a resId of zero or less nothing is shown, and the
        // method still returns.
        if (badge != null) {
            if (badge.resId > 0) {
                favoriteView.setVisibility(View.VISIBLE);
                favoriteView.setImageResource(badge.resId);
            }
            return;
        }

        // && binds tighter than ||, so this matches either a bookmark-group folder or a history
        // entry whose path is a favorite path.
        if (item.isDir() && item instanceof BookmarkFile && "bookmarkgrp".equals(((BookmarkFile)item).getType())
                || (item instanceof HistoryFile && PathUtils2.isFavoritePath(item.getAbsolutePath()))) {
            favoriteView.setVisibility(View.VISIBLE);
            favoriteView.setImageResource(R.drawable.folder_favorite);
            return;
        }

        if (item.getExtra("tags_info") != null) {
            FileItemAdapter.TagInfo tagInfo = (FileItemAdapter.TagInfo) item.getExtra("tags_info");
            showTags(item, tagInfo.primaryTag, tagInfo.secondaryTag, tagInfo.allTags);
        } else {
            // The empty TagInfo is stored before the query, so a later bind of the same item
            // reuses it instead of querying again; until the callbacks fill it, that bind shows
            // nothing.
            FileItemAdapter.TagInfo tagInfo = new FileItemAdapter.TagInfo();
            item.putExtra("tags_info", tagInfo);
            String tagKey = TagUtils.getTagKey(item);
            KeywordList.getUrlTags(tagKey, new TagQueryCallback(this, tagInfo, viewTag, item));
        }
    }

    public boolean isTagFor(View viewTag, BaseFile item) {
        // Identity comparison against the tag set in FileItemAdapter.bindFileItem; a recycled row
        // now tagged with another item fails it.
        return viewTag.getTag() == item;
    }

    protected void applyTags(final View tagView, final BaseFile item, final String tag1, final String tag2, final String fullTags) {
        DrawableUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                if (isTagFor(tagView, item)) {
                    showTags(item, tag1, tag2, fullTags);
                }
            }
        });
    }

    public void hide() {
        favoriteView.setVisibility(View.GONE);
        if (secondIconView != null) {
            secondIconView.setVisibility(View.GONE);
        }
        if (tagText != null) {
            tagText.setVisibility(View.GONE);
            tagText.setText(null);
        }
    }

    protected void showTags(BaseFile item, String tag1, String tag2, String fullTags) {
        BadgeManager.Badge badge = BadgeManager.instance().getBadge(item);
        // Tag icons appear only when there is no badge and a first tag exists; each is loaded as
        // an image URI over a blank placeholder, and the second icon requires the first.
        if (badge == null && tag1 != null) {
            favoriteView.setVisibility(View.VISIBLE);
            favoriteView.setImageResource(R.drawable.blank);
            ImageLoader.load(tag1, favoriteView);
            if (tag2 != null && secondIconView != null) {
                secondIconView.setVisibility(View.VISIBLE);
                secondIconView.setImageResource(R.drawable.blank);
                ImageLoader.load(tag2, secondIconView);
            }
        }
        if (!TextUtils.isEmpty(fullTags)) {
            if (tagText != null) {
                tagText.setVisibility(View.VISIBLE);
                tagText.setText(fullTags);
            }
        }
    }
}
