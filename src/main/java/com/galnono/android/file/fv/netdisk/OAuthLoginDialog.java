/*
 * Runs an OAuth login for one net-disk provider inside a full-screen dialog that holds a web
 * widget. The constructor inflates the view and wires the web and dismiss callbacks, and show must
 * be called next, since it sets oauthInfo, which the page callbacks read. Each page start is
 * checked for an auth code; once one appears, onAuthCode resolves the user on a worker thread,
 * registers the account in AppSettings, reports to the listener, clears session cookies and
 * dismisses. View changes are posted to the handler, so worker-thread code can request them.
 */
package com.galnono.android.file.fv.netdisk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import callback.DismissCallback;
import callback.WebViewCallback;

import com.galnono.android.App;
import com.galnono.android.AppSettings;
import com.galnono.android.dialog.BaseDialog;
import com.galnono.android.widget.FVWebWidget;

import java.util.List;

import app.files.DrawableUtils;
import app.files.Logger;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.Toast;

import app.vfs.BaseFile;

import inflater.ViewInflater;

import menu.TaskContext;

public class OAuthLoginDialog {

    public interface OAuthLoginListener {
        void onLoginFailed();
        void onDismiss();

        void onLoginSuccess(BaseFile netDiskRoot);
    }

    private Context context;
    /**
     * Display name passed in by the caller; if empty it is replaced with the login name after a
     * successful login.
     */
    private String userName;
    private OAuthLoginListener listener;
    private String netdiskType;


    private ProgressBar loadingBar = null;
    private TextView loadingText = null;
    private Handler handler = null;
    /**
     * Stays null until show runs, so the web callbacks depend on show having been called.
     */
    private NetDiskOAuthInfo oauthInfo = null;
    private String loginUrl = null;
    private boolean removeOldAccount = false;
    private String oldAccountPath = null;
    private View dialogView = null;
    private OAuthLoginDialogView dialog = null;
    private FVWebWidget webWidget = null;

    public OAuthLoginDialog(Context context, String type, String name, OAuthLoginListener listener, TaskContext taskContext) {
        this.context = context;
        this.netdiskType = type;
        this.userName = name;
        this.listener = listener;

        // A no-argument Handler binds to the constructing thread's Looper, so construction must
        // happen on a thread that has one, normally the UI thread.
        handler = new Handler();
        dialogView = ViewInflater.from(App.appContext).inflate(R.layout.oauth_netdisk_dialog, null);


        webWidget = (FVWebWidget) dialogView.findViewById(R.id.web_widget);
        webWidget.initWidget();

        if (type.equals("googleDrive")) {
            // Google Drive pages load with a user agent read from settings, using the given
            // default when none is saved.
            String userAgent = AppSettings.getInstance().getString("gdrive_user_agent", "Mozilla/5.0 Google");
            webWidget.setUserAgent(userAgent);
        }
        webWidget.setCallback(new WebViewCallback() {

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A page that has loaded replaces the spinner.
                if (newProgress >= 100) {
                    showWebPage();
                }
            }

            @Override
            public void onPageStarted(WebView webview, final String url, Bitmap favicon) {
                // Page callbacks may arrive off the UI thread, so the spinner change is posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                });

                // Every navigation, including the redirect to the callback URL, is checked;
                // loading stops at the first URL that yields a code, so the callback page is never
                // rendered.
                String authCode = oauthInfo.getAuthCode(url);
                if (authCode != null) {
                    webWidget.stopPageLoading();
                    onAuthCode(authCode);
                }
            }

            @Override
            public void onReceivedError(WebView webview, String url, int errorCode) {
                // A failed load still reveals the widget so the user sees the error page instead
                // of a spinner.
                showWebPage();
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, String filename) {

            }

            @Override
            public void onReceivedData(byte[] data) {

            }

        });

        loadingText = (TextView) dialogView.findViewById(R.id.auth_page_load_text);
        loadingBar = (ProgressBar) dialogView.findViewById(R.id.auth_page_load_progress);

        dialog = new OAuthLoginDialogView(context, taskContext);
        dialog.setDismissListener(new DismissCallback() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Returns true when any saved net-disk root's path scheme equals type, ignoring case. Any
     * failure while reading the list counts as not in use.
     */
    private boolean isTypeInUse(String type) {
        try {
            List<BaseFile> netDiskRoots = AppSettings.getInstance().getNetDiskList();
            for (BaseFile file : netDiskRoots) {
                if (PathUtils2.getScheme(file.getPath()).equalsIgnoreCase(type))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void show() {
        oauthInfo = NetDiskOAuthInfo.getOAuthInfo(netdiskType);
        if (oauthInfo == null) {
            // An unknown type stops here before any dialog appears.
            Toast.show(R.string.task_fail, 1);
            return;
        }

        try {
            if (isTypeInUse(netdiskType)) {
                // an account of this type is added already: start from a clean web session
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The dialog is shown before the URL is opened, so the spinner is visible while the first
        // page loads.
        dialog.show(params, true);

        loginUrl = oauthInfo.getOAuthLoginUrl();
        webWidget.openUrl(loginUrl);
    }

    public void dismiss() {
        // Posted so that the worker thread in onAuthCode can request it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    public void onAuthCode(final String authCode) {

        // getUserLoginName runs on a new thread because it receives the code and may block; the
        // listener callbacks below are therefore called on that thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String userName = oauthInfo.getUserLoginName(authCode);

                // A null user name counts as a failed login: the listener is told and the dialog
                // closes without saving anything.
                if (userName == null) {
                    if (listener != null)
                        listener.onLoginFailed();
                    dismiss();
                    return;
                }
                // The account path combines the provider type and login name, so logging in again
                // to the same user gives the same path.
                final String netdiskPath = PathUtils2.buildPath(netdiskType,userName,"/");
                if (removeOldAccount && oldAccountPath != null) {
                    AppSettings.getInstance().removeNetDisk(oldAccountPath);
                }

                if (DrawableUtils.isEmpty(OAuthLoginDialog.this.userName)) {
                    OAuthLoginDialog.this.userName = userName;
                }

                // The account is saved before the listener is told, so a listener reading the
                // net-disk list already finds it.
                AppSettings.getInstance().addNetDisk(netdiskPath, OAuthLoginDialog.this.userName);

                BaseFile netDiskPathFile = BaseFile.createInstance(netdiskPath);
                netDiskPathFile.setName(OAuthLoginDialog.this.userName);

                if (listener != null)
                    listener.onLoginSuccess(netDiskPathFile);

                // Session cookies are removed on the main thread after success, so the next login
                // dialog does not reuse this session.
                App.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ValueCallback<Boolean> callback = new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean aBoolean) {

                                Logger.debug("NetDiskCreator", "remove cooke " + aBoolean);
                            }
                        };

                        CookieManager.getInstance().removeSessionCookies(callback);
                    }

                });

                dismiss();
            }
        }).start();
    }

    public void showWebPage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hides both loading views and gives focus to the page so that its inputs receive
                // keystrokes.
                loadingBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                webWidget.setVisibility(View.VISIBLE);
                webWidget.requestFocus(View.FOCUS_DOWN);
            }
        });
    }


    /**
     * Hands BaseDialog the view inflated in the outer constructor, which already holds the web
     * widget and loading views.
     */
    public class OAuthLoginDialogView extends BaseDialog {

        public OAuthLoginDialogView(Context context, TaskContext taskContext) {
            super(context, taskContext);
        }

        @Override
        public View getDialogView() {
            return dialogView;
        }
    }

}
