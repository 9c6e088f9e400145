package usb;

/*
 * STAND-IN for the manager of attached USB OTG storage devices: the devices are the folders
 * under OtgUtils' backing folder.
 */

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UsbStorageManager {

    private static UsbStorageManager instance;

    public static synchronized UsbStorageManager getInstance() {
        if (instance == null) {
            instance = new UsbStorageManager();
        }
        return instance;
    }

    /** usb://<device> of each attached device. */
    public Object getRootPaths() {
        List<String> ret = new ArrayList<>();
        File[] devs = OtgUtils.getBackingDir().listFiles(File::isDirectory);
        if (devs != null) {
            for (File d : devs) {
                ret.add("usb://" + d.getName());
            }
        }
        return ret;
    }
}
