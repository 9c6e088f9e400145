package app.files;

import com.galnono.android.App;

/** Questions about the distribution channel the app was built for (App.channel). */
public class ChannelUtils {
    /** True when the build is the Google Play one. */
    public static boolean isGooglePlay() {
        String channel = App.channel;
        return channel != null && (channel.equalsIgnoreCase("googleplay") || channel.equalsIgnoreCase("google"));
    }
}
