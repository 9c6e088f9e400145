package receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Handles one of the app's own broadcasts, delivered through FooActionReceiver.
 */
public interface InstallReceiver {
    void onReceive(Context context, Intent intent);
}
