package com.galnono.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galnono.android.galnono.FVMainUIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** PluginServiceClient's calls, answered by the running main window service over its local socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocketImpl.class)
public class PluginServiceClientTest {
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void mainWindowServiceAnswersTheThreeCalls() throws Exception {
        FVMainUIService service = StartScreen.start(null);
        PluginServiceClient client = new PluginServiceClient();
        assertTrue(client.isActive());

        client.setAutoHide(true, false);
        await(() -> !service.isVisible());
        assertFalse(service.isVisible());
        assertTrue(service.getSharedPreferences("main_window", Context.MODE_PRIVATE).getBoolean("auto_hide", false));
        assertFalse(client.isActive());

        client.setFlags(true, false, false);
        await(service::isVisible);
        assertTrue(client.isActive());
    }
}
