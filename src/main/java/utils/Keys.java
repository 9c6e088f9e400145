package utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import com.galnono.android.App;

/**
 * Keys of the app's own stores. configKey encrypts the saved net-disk tokens; it is made at random
 * on first use and kept in the app's private preferences, so each install has its own.
 */
public class Keys {
    public static final String configKey = loadConfigKey();

    private static String loadConfigKey() {
        Context c = App.context;
        SharedPreferences sp = c == null ? null : c.getSharedPreferences("keys", Context.MODE_PRIVATE);
        String key = sp == null ? null : sp.getString("configKey", null);
        if (key == null) {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            key = sb.toString();
            if (sp != null) sp.edit().putString("configKey", key).apply();
        }
        return key;
    }
}
