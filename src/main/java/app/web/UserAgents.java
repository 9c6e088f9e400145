package app.web;

import android.webkit.WebSettings;

import com.galnono.android.App;

/**
 * User-agent strings for requests that should look like they come from a browser.
 */
public class UserAgents {
    public static String getWebUserAgent() {
        try {
            return WebSettings.getDefaultUserAgent(App.context);
        } catch (RuntimeException e) {
            // No WebView installed: the platform's own HTTP agent is the closest match.
            return System.getProperty("http.agent");
        }
    }
}
