package utils;

import android.content.Intent;
import android.net.Uri;

import com.galnono.android.App;

/** Hands something to other apps through the system share sheet. */
public class ShareUtils {

    /** Shares the uri (text when it is a web address), with an optional MIME type. */
    public static void share(Uri uri, String mimeType) {
        Intent send = new Intent(Intent.ACTION_SEND);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            send.setType(mimeType != null ? mimeType : "text/plain");
            send.putExtra(Intent.EXTRA_TEXT, uri.toString());
        } else {
            send.setType(mimeType != null ? mimeType : "*/*");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.context.startActivity(chooser);
    }
}
