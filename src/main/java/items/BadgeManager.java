package items;

import android.os.Environment;

import com.galnono.android.galnono.fvfile.R;

import app.files.PathUtils2;
import app.vfs.BaseFile;
import usb.UsbRootFile;

/**
 * Badges drawn on a file's icon: the roots of storages and servers show what they are.
 */
public class BadgeManager {
    public static class Badge {
        public final int resId;

        Badge(int resId) {
            this.resId = resId;
        }
    }

    private static BadgeManager instance;

    public static synchronized BadgeManager instance() {
        if (instance == null)
            instance = new BadgeManager();
        return instance;
    }

    /** The badge of the file, or null when it gets none. */
    public Badge getBadge(BaseFile file) {
        if (!file.isDir())
            return null;
        String path = file.getAbsolutePath();
        if (PathUtils2.isServerRoot(path)) {
            if (PathUtils2.isFtpPath(path))
                return new Badge(path.startsWith("sftp://") ? R.drawable.folder_sftp : R.drawable.folder_ftp);
            if (PathUtils2.isSmbPath(path))
                return new Badge(R.drawable.folder_samba);
            if (PathUtils2.isWebdavPath(path))
                return new Badge(R.drawable.folder_webdav);
        }
        if (file instanceof UsbRootFile)
            return new Badge(R.drawable.folder_otg);
        if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
            return new Badge(R.drawable.folder_sd);
        return null;
    }
}
