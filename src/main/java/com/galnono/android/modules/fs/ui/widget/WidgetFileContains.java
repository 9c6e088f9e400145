package com.galnono.android.modules.fs.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.files.CacheCleaner;
import app.files.ResourceHelper;

import com.galnono.android.galnono.fvfile.R;

/**
 * What a folder or selection contains: the file and folder counts, and per media type (audio,
 * images, videos) the count and, when sizes are asked for, their size.
 */
public class WidgetFileContains extends LinearLayout {
    private TextView filesText;
    private TextView foldersText;
    private TextView audioText;
    private TextView imageText;
    private TextView videoText;
    private boolean showZeroFolder = true;

    public WidgetFileContains(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setOrientation(VERTICAL);
        removeAllViews();
        filesText = add();
        foldersText = add();
        audioText = add();
        imageText = add();
        videoText = add();
    }

    private TextView add() {
        TextView v = new TextView(getContext());
        addView(v);
        return v;
    }

    public void setShowZeroFolder(boolean show) {
        this.showZeroFolder = show;
    }

    public void setCounts(int files, int folders) {
        setTypeCounts(files, folders, 0, 0, 0);
    }

    public void setTypeCounts(long files, long folders, long audio, long images, long videos) {
        setLine(filesText, R.string.screens_files, files, -1, true);
        setLine(foldersText, R.string.screens_folders, folders, -1, showZeroFolder);
        setLine(audioText, R.string.screens_audio, audio, -1, false);
        setLine(imageText, R.string.screens_images, images, -1, false);
        setLine(videoText, R.string.screens_videos, videos, -1, false);
    }

    public void setTypeSizes(long files, long folders, long audio, long audioSize, long images, long imageSize,
                             long videos, long videoSize) {
        setLine(filesText, R.string.screens_files, files, -1, true);
        setLine(foldersText, R.string.screens_folders, folders, -1, showZeroFolder);
        setLine(audioText, R.string.screens_audio, audio, audioSize, false);
        setLine(imageText, R.string.screens_images, images, imageSize, false);
        setLine(videoText, R.string.screens_videos, videos, videoSize, false);
    }

    /** A zero count is shown only where showZero says so; a size, if given, follows the count. */
    private void setLine(TextView view, int format, long count, long size, boolean showZero) {
        if (count == 0 && !showZero) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        String text = ResourceHelper.getString(format, count);
        if (size >= 0) {
            text += " (" + CacheCleaner.formatSize(size) + ")";
        }
        view.setText(text);
    }
}
