package app.network;

import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnono.android.dialog.BaseDialog;
import com.galnono.android.galnono.GalnoNoMainUI;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.webdav.WebdavConfig;

import java.util.List;

import app.files.PathUtils2;
import app.files.Toast;
import app.ftp.FtpServer;
import app.smb.SmbConfig;
import ftp.FtpConfig;
import menu.TaskContext;

/**
 * The network-place dialog: an address (ftp://, sftp://, smb://, webdav://, webdavs://), the user,
 * the password and a name. Saves the server, which then shows as a home tile.
 */
public class NewNetworkDialog extends BaseDialog {
    private final EditText address;
    private final EditText user;
    private final EditText password;
    private final EditText name;
    private Runnable onCreated;
    /** The saved place being edited, or null for a new one. */
    private String editPath;

    public NewNetworkDialog(Context context, String title, TaskContext taskContext) {
        super(context, taskContext);
        setTitle(title);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        address = field(context, body, "ftp://host:21/", InputType.TYPE_TEXT_VARIATION_URI);
        user = field(context, body, "user", InputType.TYPE_CLASS_TEXT);
        password = field(context, body, "password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        name = field(context, body, "name", InputType.TYPE_CLASS_TEXT);
        setBodyView(body);
        setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String a = address.getText().toString().trim();
                String u = user.getText().toString().trim();
                String p = password.getText().toString();
                if (editPath != null && placeUrl(a, u, p) != null) {
                    remove(editPath);
                }
                if (save(a, u, p, name.getText().toString().trim())) {
                    dismiss();
                    if (onCreated != null) {
                        onCreated.run();
                    }
                    if (GalnoNoMainUI.getInstance() != null) {
                        GalnoNoMainUI.getInstance().reloadHome();
                    }
                } else {
                    Toast.show(R.string.task_fail, 0);
                }
            }
        });
        setDefaultNegativeButton();
    }

    /** Runs once a network place is saved. */
    public void setOnCreated(Runnable onCreated) {
        this.onCreated = onCreated;
    }

    /** Fills the fields from the saved place at path (user and password from its address). */
    public void edit(String path, String shownName) {
        editPath = path;
        Uri uri = Uri.parse(path);
        address.setText(uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
                + (uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath()));
        String info = uri.getUserInfo() == null ? "" : uri.getUserInfo();
        user.setText(info.contains(":") ? info.substring(0, info.indexOf(':')) : info);
        password.setText(info.contains(":") ? info.substring(info.indexOf(':') + 1) : "");
        name.setText(shownName);
    }

    private static void remove(String path) {
        if (PathUtils2.isFtpPath(path)) {
            FtpConfig.remove(path);
        } else if (PathUtils2.isSmbPath(path)) {
            SmbConfig.remove(path);
        } else if (PathUtils2.isWebdavPath(path)) {
            WebdavConfig.removeCfg(path);
        }
    }

    private static EditText field(Context context, LinearLayout body, String hint, int inputType) {
        EditText e = new EditText(context);
        e.setHint(hint);
        e.setInputType(inputType);
        body.addView(e);
        return e;
    }

    /** Saves the server under its scheme's list; false when the address is not a network place. */
    public static boolean save(String address, String user, String password, String name) {
        String url = placeUrl(address, user, password);
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(address);
        String scheme = uri.getScheme();
        String shown = name.isEmpty() ? uri.getHost() : name;
        switch (scheme) {
            case "ftp":
            case "sftp": {
                List<FtpServer> list = FtpServer.getAll();
                list.add(new FtpServer(url, shown, scheme.equals("sftp") ? FtpServer.TYPE_SFTP : FtpServer.TYPE_FTP));
                FtpServer.save(list);
                return true;
            }
            case "smb": {
                List<SmbConfig> list = SmbConfig.getConfigs();
                list.add(new SmbConfig(url, shown));
                SmbConfig.saveConfigs(list);
                return true;
            }
            case "webdav":
            case "webdavs": {
                List<WebdavConfig> list = WebdavConfig.getConfigs();
                list.add(new WebdavConfig(url, shown, false));
                WebdavConfig.saveConfigs(list);
                return true;
            }
            default:
                return false;
        }
    }

    /** The saved form of a place's address with the user and password, or null when it is none. */
    private static String placeUrl(String address, String user, String password) {
        Uri uri = Uri.parse(address);
        String scheme = uri.getScheme();
        if (scheme == null || uri.getHost() == null || uri.getHost().isEmpty()
                || !scheme.matches("s?ftp|smb|webdavs?")) {
            return null;
        }
        String userInfo = user.isEmpty() ? "" : Uri.encode(user) + (password.isEmpty() ? "" : ":" + Uri.encode(password)) + "@";
        return scheme + "://" + userInfo + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
                + (uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath());
    }
}
