package com.galnono.android.fooclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnono.android.galnono.fvfile.R;

import app.files.PathUtils2;

/**
 * A file icon that, for known folders, draws a small mark of the folder's kind in its lower right
 * corner, and for links a link mark in its lower left corner.
 */
public class FolderImageView extends ImageView {
    private Drawable typeIcon;
    private Drawable linkIcon;
    private boolean link;

    public FolderImageView(Context context) {
        super(context);
    }

    public FolderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The folder's path picks the mark; null (or a folder of no known kind) shows none. */
    public void setFolderTypeIcon(String path) {
        int res = path == null ? 0 : typeIconOf(PathUtils2.getFileName(path));
        typeIcon = res == 0 ? null : getContext().getDrawable(res);
        invalidate();
    }

    public void setLinkFlag(boolean link) {
        this.link = link;
        if (link && linkIcon == null)
            linkIcon = getContext().getDrawable(R.drawable.key_icon_right);
        invalidate();
    }

    private static int typeIconOf(String name) {
        if (name == null)
            return 0;
        switch (name.toLowerCase()) {
            case "dcim":
            case "pictures":
            case "camera":
            case "screenshots":
                return R.drawable.home_pic;
            case "music":
            case "ringtones":
                return R.drawable.home_music;
            case "movies":
                return R.drawable.home_video;
            case "download":
                return R.drawable.home_download;
            case "documents":
                return R.drawable.home_book;
            default:
                return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mark = Math.min(getWidth(), getHeight()) / 3;
        if (typeIcon != null) {
            typeIcon.setBounds(getWidth() - mark, getHeight() - mark, getWidth(), getHeight());
            typeIcon.draw(canvas);
        }
        if (link && linkIcon != null) {
            linkIcon.setBounds(0, getHeight() - mark, mark, getHeight());
            linkIcon.draw(canvas);
        }
    }
}
