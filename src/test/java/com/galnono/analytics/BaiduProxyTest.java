package com.galnono.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.galnono.android.App;
import com.galnono.android.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaiduProxyTest {

    @Test
    public void mainWindowEventReachesTheStatsSdk() {
        StartScreen.start(null);
        App.controller.logEvent("file", "open", "/sdcard/Download");
        assertEquals(List.of("onEvent file file"), sentEvents());
    }

    @Test
    public void eventReachesTheStatsSdkOutsideDebugOnly() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle params = new Bundle();
        params.putString("path", "/sdcard/Download");
        new BaiduProxy(context, false, "2.1").logEvent("open_folder", params);
        // no event name, or a debug build: nothing is sent
        new BaiduProxy(context, false, "2.1").logEvent(null, params);
        new BaiduProxy(context, true, "2.1").logEvent("debug_event", params);

        assertEquals(List.of("onEvent open_folder open_folder"), sentEvents());
    }

    private static List<String> sentEvents() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            if (item.msg.startsWith("onEvent")) {
                sent.add(item.msg);
            }
        }
        return sent;
    }
}
