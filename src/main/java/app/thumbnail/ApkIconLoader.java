/*
 * Produces an icon bitmap for an Android package archive, choosing the method by the path's
 * extension, compared without regard to case. An ".apk" path is parsed through the package
 * manager's archive info and its application icon is resolved. An ".apks" path is opened as a zip,
 * and its "icon.png" entry is decoded. The result is null when the extension is neither of these,
 * the archive can't be parsed, no icon is found, or reading the zip throws.
 */
package app.thumbnail;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.galnono.android.App;

import java.io.InputStream;
import java.util.List;

import app.files.PathUtils2;
import app.files.DrawableUtils;
import app.files.PackageUtils;

import app.vfs.BaseFile;
import app.vfs.ZipFile;

public abstract class ApkIconLoader {
    public static Bitmap getApkIcon(String path) {
        String ext = PathUtils2.getExtension(path);
        Bitmap b = null;
        if ("apk".equalsIgnoreCase(ext)) {
            PackageManager pm = App.context.getPackageManager();
            PackageInfo packageInfo = PackageUtils.getArchiveInfo(path);
            if (packageInfo != null) {
                Drawable icon;
                // Both branches resolve the icon the same way. The only difference is whether the
                // source-dir fields are pointed at the archive first, and DrawableUtils decides
                // that.
                if (DrawableUtils.needsApkSourceDir()) {
                    // point the application info at the archive so its icon can be resolved
                    packageInfo.applicationInfo.sourceDir = path;
                    packageInfo.applicationInfo.publicSourceDir = path;

                    icon = pm.getApplicationIcon(packageInfo.applicationInfo);
                } else {
                    icon = pm.getApplicationIcon(packageInfo.applicationInfo);
                }
                if (icon != null) b = DrawableUtils.toBitmap(icon);

                // When the package manager returns no icon, loadIcon is tried as a fallback, and b
                // is still null at this point. If the fallback also gives nothing, the null b is
                // returned below.
                if (icon == null) {
                    icon = packageInfo.applicationInfo.loadIcon(pm);
                    if (icon != null) {
                        return DrawableUtils.toBitmap(icon);
                    }
                }
                return b;
            }
        } else if ("apks".equalsIgnoreCase(ext)) {
            try {
                ZipFile zip = ZipFile.open(ZipFile.buildZipUri(path), null, null);
                List<BaseFile> zipItems = zip.list();

                // Only the first entry whose own name equals "icon.png", compared without regard
                // to case, is used; other entries are ignored.
                for (BaseFile item : zipItems) {
                    if (item.getName().equalsIgnoreCase("icon.png")) {
                        InputStream iconStream = item.getInputStream(null);

                        Bitmap iconBitmap = BitmapFactory.decodeStream(iconStream);
                        iconStream.close();
                        return iconBitmap;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
