// Stand-in for the Baidu Mobile Stats SDK (com.baidu.mobstat), which cannot be had here: it sends
// usage statistics to Baidu. Only the members the project calls; it only logs, in-process.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/** Every call is written to android.util.Log under the tag "StatService"; nothing leaves the process. */
public final class StatService {
    private static final String TAG = "StatService";

    private StatService() {
    }

    public static void setDebugOn(boolean debugOn) {
        Log.d(TAG, "setDebugOn " + debugOn);
    }

    public static void setAppChannel(Context context, String channel, boolean withPreference) {
        Log.d(TAG, "setAppChannel " + channel + " " + withPreference);
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
        Log.d(TAG, "setSendLogStrategy " + strategy + " " + interval);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }
}
