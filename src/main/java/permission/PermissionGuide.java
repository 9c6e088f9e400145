package permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.files.Toast;

/**
 * Tells the user which action needs the storage permission and opens the settings page that
 * grants it.
 */
public class PermissionGuide {
    public static void show(Context context, String action) {
        Toast.show(action, 1);
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
