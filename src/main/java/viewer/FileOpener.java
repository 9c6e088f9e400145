package viewer;

import com.galnono.android.App;
import com.galnono.android.galnono.GalnoNoMainUI;

import archive.ArchiveInfo;
import callback.DataCallback;
import menu.TaskContext;

/**
 * Opens archives, folders and media from a path: archives and folders in the main window's page
 * (a zip through its "zip://" path), media with the app the user picks.
 */
public class FileOpener {
    public static void openArchive(int type, String url, TaskContext task, DataCallback callback) {
        String path = type == ArchiveInfo.ZIP && !url.startsWith("zip://") ? "zip://" + url : url;
        openFolder(path, false, null, task, callback);
    }

    public static void openFolder(String url, boolean newWindow, Object options, TaskContext task, DataCallback callback) {
        GalnoNoMainUI ui = GalnoNoMainUI.getInstance();
        if (ui != null) {
            ui.openUrl(url, null);
        }
        if (callback != null) {
            callback.onData(ui != null, url);
        }
    }

    public static void openMedia(String url, Object list, Object options, TaskContext task, DataCallback callback) {
        if (App.mainController != null) {
            App.mainController.setShown(url, false);
        }
        if (callback != null) {
            callback.onData(App.mainController != null, url);
        }
    }
}
