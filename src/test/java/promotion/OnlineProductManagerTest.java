package promotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnono.android.App;
import com.galnono.android.AppSettings;
import com.galnono.android.plugin.MainController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import callback.DataCallback;
import standin.appserver.AppServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class OnlineProductManagerTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        // the host's unzip, done here with java.util.zip: saveRecord(archive, targetDir, ...)
        App.mainController = (MainController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MainController.class}, (proxy, m, args) -> {
                    if (m.getName().equals("saveRecord")) {
                        try (ZipInputStream in = new ZipInputStream(new FileInputStream((String) args[0]))) {
                            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                                Files.write(new File((String) args[1], e.getName()).toPath(), in.readAllBytes());
                            }
                        }
                        ((DataCallback) args[4]).onData(null, args[1]);
                    }
                    return null;
                });
        Path dir = Files.createTempDirectory("products");
        String json = "{\"version\":" + (OnlineProductManager.getVersion() + 1) + ",\"products\":[{\"name\":\"Browser\","
                + "\"icon\":\"b.png\",\"packageName\":\"com.example.browser\",\"isFVFamily\":true,\"type\":\"app\",\"versionCode\":7}]}";
        Files.write(dir.resolve("products.json"), json.getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("b.png"), new byte[]{1, 2, 3});
        server = new AppServerStandIn(0, dir);
        AppSettings.getInstance().putString("httpBase.update.example", server.base());
        AppSettings.getInstance().putString("httpBase.cloud.example", server.base());
    }

    @After
    public void tearDown() {
        server.stop();
        App.mainController = null;
    }

    @Test
    public void downloadsAndLoadsTheProductList() throws Exception {
        int before = OnlineProductManager.getVersion();
        OnlineProductManager.downloadProducts(true);
        for (int i = 0; i < 200 && OnlineProductManager.findProduct("com.example.browser") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Product p = OnlineProductManager.findProduct("com.example.browser");
        assertNotNull(p);
        assertEquals("Browser", p.getName());
        assertEquals(7, p.versionCode);
        assertTrue(p.familyApp);
        assertEquals(before + 1, OnlineProductManager.getVersion());
    }
}
