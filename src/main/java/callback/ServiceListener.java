package callback;

import android.accessibilityservice.AccessibilityService;

/** Told when the app's accessibility service (FooAccessibilityService) connects or goes away. */
public interface ServiceListener {
    void onConnected(AccessibilityService service);

    void onDisconnected(AccessibilityService service);
}
