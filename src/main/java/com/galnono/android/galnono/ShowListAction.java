package com.galnono.android.galnono;

import callback.DataCallback;
import java.io.File;
import java.util.List;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Once the zip library is there: compresses the files (folders with their contents) into the zip
 * archive target, encrypted (AES) when a password is given. The callback gets (TRUE, target) or
 * (FALSE, the error).
 */
class ShowListAction implements DataCallback {
    final PluginHost host;
    final DataCallback callback;
    final String target;
    final List files;
    final String password;

    ShowListAction(PluginHost host, DataCallback callback, String target, List files, String password) {
        this.host = host;
        this.callback = callback;
        this.target = target;
        this.files = files;
        this.password = password;
    }

    @Override
    public void onData(Object ok, Object detail) {
        if (!Boolean.TRUE.equals(ok)) {
            callback.onData(Boolean.FALSE, detail);
            return;
        }
        boolean encrypt = password != null && password.length() > 0;
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(encrypt);
        params.setEncryptionMethod(EncryptionMethod.AES);
        try (ZipFile zip = encrypt ? new ZipFile(target, password.toCharArray()) : new ZipFile(target)) {
            for (Object path : files) {
                File f = new File(String.valueOf(path));
                if (f.isDirectory()) {
                    zip.addFolder(f, params);
                } else {
                    zip.addFile(f, params);
                }
            }
        } catch (Exception ex) {
            callback.onData(Boolean.FALSE, ex.getMessage());
            return;
        }
        callback.onData(Boolean.TRUE, target);
    }
}
