package usb;

/*
 * STAND-IN for the USB OTG storage access (the USB host API and the mass-storage driver). Each
 * "device" is a folder under the backing folder: the system property usb.otg.dir, else
 * <cache dir>/usb-otg. Device folder "disk1" is usb://disk1.
 */

import com.galnono.android.App;

import java.io.File;
import java.io.IOException;

import usbfs.UsbEntry;

public class OtgUtils {

    private static final String SCHEME = "usb://";

    public static File getBackingDir() {
        String dir = System.getProperty("usb.otg.dir");
        return dir != null ? new File(dir) : new File(App.context.getCacheDir(), "usb-otg");
    }

    private static String rest(String path) {
        String r = path.startsWith(SCHEME) ? path.substring(SCHEME.length()) : path;
        return r.replaceAll("/+$", "");
    }

    /** True for a device's top folder: usb://disk1 or usb://disk1/. */
    public static boolean isRootPath(String path) {
        String r = rest(path);
        return !r.isEmpty() && r.indexOf('/') < 0;
    }

    /** usb://disk1 for any path on device disk1. */
    public static String getRootPath(String path) {
        String r = rest(path);
        int i = r.indexOf('/');
        return SCHEME + (i < 0 ? r : r.substring(0, i));
    }

    /** The entry at path, null when the device or entry is not there. */
    public static UsbEntry getFile(String path) {
        String r = rest(path);
        if (r.isEmpty()) {
            return null;
        }
        File f = new File(getBackingDir(), r);
        if (!f.exists()) {
            return null;
        }
        return new UsbEntry(f, SCHEME + r, r.indexOf('/') < 0);
    }

    public static UsbEntry[] listRootFiles(String rootPath) throws IOException {
        UsbEntry root = getFile(rootPath);
        return root == null ? null : root.listFiles();
    }
}
