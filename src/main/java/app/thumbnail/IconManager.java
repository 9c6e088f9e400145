package app.thumbnail;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.galnono.android.galnono.fvfile.R;

import app.files.FileTypes;
import app.files.PathUtils2;
import app.files.ResourceHelper;
import app.vfs.AppFile;
import app.vfs.BaseFile;

/**
 * The static icon of a file list entry, chosen by its kind, and whether a thumbnail replaces it.
 */
public class IconManager {
    public static class Icon {
        public final int resId;
        public final Drawable drawable;

        Icon(int resId, Drawable drawable) {
            this.resId = resId;
            this.drawable = drawable;
        }
    }

    private static IconManager instance;
    private final SparseArray<Icon> icons = new SparseArray<>();

    public static synchronized IconManager instance() {
        if (instance == null)
            instance = new IconManager();
        return instance;
    }

    public Icon getIcon(BaseFile file) {
        int res = iconOf(file);
        synchronized (icons) {
            Icon icon = icons.get(res);
            if (icon == null) {
                icon = new Icon(res, ResourceHelper.getDrawable(res));
                icons.put(res, icon);
            }
            return icon;
        }
    }

    private static int iconOf(BaseFile file) {
        if (file.isDir())
            return R.drawable.file_folder_pic;
        String name = file.getName();
        if (PathUtils2.isArchive(name))
            return R.drawable.file_format_zip;
        if (FileTypes.isImage(name))
            return R.drawable.home_pic;
        if (FileTypes.isVideo(name))
            return R.drawable.home_video;
        if (FileTypes.isAudio(name))
            return R.drawable.home_music;
        if (FileTypes.isApk(name) || file instanceof AppFile)
            return R.drawable.home_app;
        return R.drawable.file_format_unknow;
    }

    /** Apps, APKs and media files show a loaded thumbnail over their icon. */
    public boolean supportsThumbnail(BaseFile file) {
        String name = file.getAbsolutePath();
        return file instanceof AppFile || FileTypes.isApk(name) || FileTypes.isImage(name) || FileTypes.isVideo(name) || FileTypes.isAudio(name);
    }
}
