package com.galnono.android.keywords;

import static org.junit.Assert.*;

import com.galnono.android.App;
import com.galnono.android.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import standin.appserver.AppServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        server = new AppServerStandIn(0, Files.createTempDirectory("products"));
        AppSettings.getInstance().putString("httpBase.update.example", server.base());
        AppSettings.getInstance().putString("httpBase.cloud.example", server.base());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tagThenUpdateReachesTheServer() {
        int id = CloudApi.tag("http://a.example/x", "Title", Arrays.asList("news", "tech"), Collections.emptyList(), 3);
        assertTrue(id > 0);
        assertEquals("news,tech", server.item(id).tags);
        assertNull(server.item(id).badTags);

        assertTrue(CloudApi.updateItem(id, "New title", 5, 3));
        assertEquals("New title", server.item(id).title);
        assertEquals(5, server.item(id).score);
        // an unknown item is refused with a non-zero code
        assertFalse(CloudApi.updateItem(id + 100, "x", 1, 0));
    }
}
