package app.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galnono.android.App;
import com.galnono.android.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import account.AccountTasks;
import standin.wechat.WeChatStandIn;
import util.ServiceKeys;

@RunWith(RobolectricTestRunner.class)
public class WxAuthManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logInThroughWeChatThenLogOut() throws Exception {
        App.context = app;
        WeChatStandIn wechat = new WeChatStandIn(0);
        try {
            AppSettings.getInstance().putString("httpBase.api.weixin.qq.com", wechat.base());
            ServiceKeys.wxAppId = "wx0test";
            PackageInfo weChatApp = new PackageInfo();
            weChatApp.packageName = "com.tencent.mm";
            shadowOf(app.getPackageManager()).installPackage(weChatApp);
            // a task that waits for the sign-in runs once it is done
            CountDownLatch done = new CountDownLatch(1);
            AccountTasks.setPendingTask(done::countDown);
            WxTokenStore store = WxTokenStore.getInstance();
            store.reloadPrefs();
            WxAuthManager wx = WxAuthManager.getInstance();

            wx.login(app);
            // WeChat gets the request; the user agrees there, and the app's entry hands on the code
            Intent req = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", req.getComponent().getPackageName());
            wx.requestToken(wechat.authorize("wx0test", req.getStringExtra("_wxapi_sendauth_req_scope"), "Lin"));
            for (int i = 0; i < 500 && done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            assertEquals("Lin", store.loadUserInfo().nickname);
            assertNotNull(store.loadToken().accessToken);
            assertEquals(2, AppSettings.getInstance().getInt("account_type", 0));
            assertTrue(wx.loadLocalAuth());
            wx.logout();
            assertNull(store.loadToken().accessToken);
            assertFalse(wx.loadLocalAuth());
        } finally {
            wechat.stop();
        }
    }

    @Test
    public void withoutWeChatNothingIsSent() {
        App.context = app;
        WxAuthManager wx = new WxAuthManager();
        assertFalse(wx.isWxInstalled());
        wx.login(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
