package callback;

import com.galnono.android.galnono.fvprocess.FooAccessibilityService;

/** Told when the accessibility service connects or goes away. */
public interface ServiceListener {
    void onConnected(FooAccessibilityService service);

    void onDisconnected(FooAccessibilityService service);
}
