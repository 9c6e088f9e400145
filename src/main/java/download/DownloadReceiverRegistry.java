/*
 * Holds a static download-result receiver and an array of pending registry items. registerReceiver
 * must run first: it registers the receiver with FooActionReceiver and sets pendingItems to an
 * empty array, which is null until then. The receiver reacts only to the DOWNLOAD_RESULT action
 * and looks at the first pending item.
 */
package download;

import android.content.Context;
import android.content.Intent;

import receiver.InstallReceiver;

import com.galnono.android.FooActionReceiver;

/**
 * Registry of pending download items that listens for download result broadcasts.
 */
public abstract class DownloadReceiverRegistry {

    private static DownloadResultReceiver receiver = new DownloadResultReceiver();
    private static DownloadReceiverRegistry[] pendingItems = null;

    /**
     * Registers the download result receiver and resets the pending items.
     */
    public static void registerReceiver() {
        FooActionReceiver.registerHandler(1, receiver);
        pendingItems = new DownloadReceiverRegistry[0];
    }

    static class DownloadResultReceiver implements InstallReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.galnono.android.intent.DOWNLOAD_RESULT")) {
                DownloadReceiverRegistry[] items = pendingItems;
                // Nothing happens while the array is empty.
                if (items.length > 0) {
                    DownloadReceiverRegistry item = items[0];
                    throw null;
                }
            }
        }
    }
  
}
