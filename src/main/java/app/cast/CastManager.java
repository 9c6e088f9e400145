package app.cast;

import android.content.Intent;
import android.provider.Settings;

import com.galnono.android.App;

/** Screen casting: offered when the system has a cast settings screen to hand it to. */
public class CastManager {

    public static boolean isAvailable() {
        Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
        return intent.resolveActivity(App.context.getPackageManager()) != null;
    }
}
