package app.folders;

import java.util.List;

import app.vfs.BaseFile;
import pin.PinManager;

/** The folders the user set as video folders (shown first in the video album). The paths are kept in order, in the preferences "video_folders". */
public class FolderSettings extends PinManager {

    private static FolderSettings instance;

    public static synchronized FolderSettings getInstance() {
        if (instance == null) {
            instance = new FolderSettings();
        }
        return instance;
    }

    private FolderSettings() {
        super("video_folders");
    }

    public List<BaseFile> getFolders() {
        return getPinnedFiles();
    }
}
