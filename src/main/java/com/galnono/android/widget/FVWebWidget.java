package com.galnono.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import callback.WebViewCallback;

/** The app's web view: reports page starts, errors, progress, titles and icons to one callback. */
public class FVWebWidget extends WebView {

    private WebViewCallback callback;

    public FVWebWidget(Context context) {
        super(context);
    }

    public FVWebWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initWidget() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (callback != null) {
                    callback.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (callback != null) {
                    callback.onReceivedError(view, description, errorCode);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (callback != null) {
                    callback.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (callback != null) {
                    callback.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (callback != null) {
                    callback.onReceivedIcon(view, icon);
                }
            }
        });
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public void setUserAgent(String userAgent) {
        getSettings().setUserAgentString(userAgent);
    }

    public void openUrl(String url) {
        loadUrl(url);
    }

    public void stopPageLoading() {
        stopLoading();
    }

    /** The site icon of a page (its host's /favicon.ico), or null when it cannot be fetched. */
    public static Bitmap loadIcon(String url) {
        try {
            URL u = new URL(url);
            URL icon = new URL(u.getProtocol(), u.getHost(), u.getPort(), "/favicon.ico");
            HttpURLConnection conn = (HttpURLConnection) icon.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
