package callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/** Told what a web view does: page load, progress, title, icon, downloads, errors, data. */
public interface WebViewCallback {
    void onClose();

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength, String fileName);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onProgressChanged(WebView view, int progress);

    void onReceivedData(byte[] data);

    void onReceivedError(WebView view, String description, int errorCode);

    void onReceivedIcon(WebView view, Bitmap icon);

    void onReceivedTitle(WebView view, String title);
}
