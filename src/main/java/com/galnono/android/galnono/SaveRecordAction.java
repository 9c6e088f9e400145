package com.galnono.android.galnono;

import app.files.ResourceHelper;
import callback.DataCallback;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.utils.NativeUtils;
import java.util.Collections;

/**
 * Once the zip library is there: extracts the archive into the folder dest, keeping the entries'
 * paths (only the entry name and what lies under it, when given), reading encrypted entries with
 * the password, and tells the callback (TRUE, dest) or (FALSE, the error).
 */
class SaveRecordAction implements DataCallback {
    final PluginHost host;
    final DataCallback callback;
    final String archive;
    final String password;
    final String name;
    final String dest;

    SaveRecordAction(PluginHost host, DataCallback callback, String archive, String password, String name, String dest) {
        this.host = host;
        this.callback = callback;
        this.archive = archive;
        this.password = password;
        this.name = name;
        this.dest = dest;
    }

    @Override
    public void onData(Object ok, Object detail) {
        if (!Boolean.TRUE.equals(ok)) {
            if (callback != null) {
                callback.onData(Boolean.FALSE, detail);
            }
            return;
        }
        int fd = NativeUtils.openCompressFile(archive, password, null);
        int result = fd < 0 ? fd : NativeUtils.extractFiles(fd, dest, name == null ? null : Collections.singletonList(name), null);
        if (fd >= 0) {
            NativeUtils.closeCompressFile(fd);
        }
        if (callback != null) {
            // -2: a password is needed, -3: the password is wrong
            callback.onData(result >= 0, result >= 0 ? dest : ResourceHelper.getString(
                    result == -3 ? R.string.wrong_password : result == -2 ? R.string.password : R.string.task_fail));
        }
    }
}
