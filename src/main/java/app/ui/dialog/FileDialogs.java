package app.ui.dialog;

import app.vfs.BaseFile;

/** Listener types of the file dialogs. */
public class FileDialogs {

    /** Hears which entry a picker dialog handed back. */
    public interface OnFileSelectedListener {
        void onFileSelected(BaseFile file);
    }
}
