package com.galnono.android.galnono;

import android.view.View;
import app.files.ResourceHelper;
import app.files.Toast;
import com.galnono.android.AppPaths;
import com.galnono.android.dialog.EditTextDialog;
import com.galnono.android.galnono.fvfile.R;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The save button of the "save as" dialog: writes the bytes to the typed name in the download folder.
 */
class SaveBytesListener implements View.OnClickListener {
    final PluginHost host;
    final EditTextDialog dialog;
    final byte[] data;

    SaveBytesListener(PluginHost host, EditTextDialog dialog, byte[] data) {
        this.host = host;
        this.dialog = dialog;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        String name = dialog.getInput();
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        dialog.dismiss();
        File dir = new File(AppPaths.downloadDir);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name.trim()))) {
            out.write(data);
            Toast.show(ResourceHelper.getString(R.string.file_create_success, name.trim()), 1);
        } catch (Exception e) {
            Toast.show(ResourceHelper.getString(R.string.task_fail), 1);
        }
    }
}
