package com.galnono.android.file.fv.netdisk.baidu;

import static org.junit.Assert.*;
import static gdrive.GDriveFileTest.rename;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.files.FileOptions;
import app.files.PathUtils2;
import app.vfs.BaseFile;
import com.galnono.android.AppSettings;
import com.galnono.android.StartScreen;
import standin.baidu.BaiduPanStandIn;

/** Baidu pan through BaseFile.createInstance("netdisk://baidu/...") against the BaiduPanStandIn on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BaiduFileTest {
    private BaiduPanStandIn server;
    private Path root;
    private String account;

    @Before
    public void signIn() throws Exception {
        root = Files.createTempDirectory("baidupan");
        Files.createDirectories(root.resolve("docs"));
        Files.write(root.resolve("docs/a.txt"), "hello world".getBytes(StandardCharsets.UTF_8));
        server = new BaiduPanStandIn(0, root);
        AppSettings.getInstance().putString("baiduApiBase", "http://127.0.0.1:" + server.port());
        // the sign-in page (on baiduApiBase) hands back a code on its redirect, as OAuthLoginDialog sees it
        BaiduInfo info = BaiduInfo.getInstance();
        HttpURLConnection c = (HttpURLConnection) new URL(info.getOAuthLoginUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        String code = info.getAuthCode(c.getHeaderField("Location"));
        account = info.getUserLoginName(code);
        assertNotNull(account);
        AppSettings.getInstance().addNetDisk(PathUtils2.buildPath("baidu", account, "/"), account);
    }

    @After
    public void stop() {
        server.stop();
    }

    private BaseFile file(String rel) {
        return BaseFile.createInstance(PathUtils2.buildPath("baidu", account, rel));
    }

    private static List<String> names(List<?> files) {
        List<String> names = new ArrayList<>();
        for (Object f : files) names.add(((BaseFile) f).getName());
        Collections.sort(names);
        return names;
    }

    @Test
    public void browseAndDownload() throws Exception {
        assertEquals(Collections.singletonList("docs"), names(file("/").list(null, null)));
        List<?> docs = file("/docs").list(null, null);
        assertEquals(Collections.singletonList("a.txt"), names(docs));
        FileOptions from6 = new FileOptions();
        from6.putLong("offset", 6);
        try (InputStream in = file("/docs/a.txt").getInputStream(from6)) {
            assertEquals("world", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void mkdirRenameDelete() throws Exception {
        file("/").list(null, null);
        assertTrue(file("/new").mkdir());
        assertTrue(Files.isDirectory(root.resolve("new")));
        file("/docs").list(null, null);
        assertTrue(file("/docs/a.txt").rename(PathUtils2.buildPath("baidu", account, "/docs/b.txt")));
        assertTrue(Files.exists(root.resolve("docs/b.txt")));
        assertTrue(file("/docs/b.txt").delete(null));
        assertFalse(Files.exists(root.resolve("docs/b.txt")));
    }

    @Test
    public void renameFromTheMainWindow() throws Exception {
        StartScreen.start(null);
        Files.write(root.resolve("docs/b.txt"), "b".getBytes(StandardCharsets.UTF_8));
        file("/docs").list(null, null);
        assertEquals(Boolean.TRUE, rename(PathUtils2.buildPath("baidu", account, "/docs/a.txt"), "c.txt"));
        assertEquals("hello world", new String(Files.readAllBytes(root.resolve("docs/c.txt")), StandardCharsets.UTF_8));
        // a taken name: the first free numbered form
        assertEquals(Boolean.TRUE, rename(PathUtils2.buildPath("baidu", account, "/docs/b.txt"), "c.txt"));
        assertTrue(Files.exists(root.resolve("docs/c (2).txt")));
    }

    @Test
    public void moveAndCopyOnTheServer() throws Exception {
        file("/").list(null, null);
        assertTrue(file("/new").mkdir());
        file("/docs").list(null, null);
        assertTrue(((app.vfs.NetdiskFile) file("/docs/a.txt")).copy(file("/new")));
        assertTrue(Files.exists(root.resolve("new/a.txt")));
        assertTrue(file("/docs/a.txt").rename(PathUtils2.buildPath("baidu", account, "/new/moved.txt")));
        assertTrue(Files.exists(root.resolve("new/moved.txt")));
        assertFalse(Files.exists(root.resolve("docs/a.txt")));
    }

    @Test
    public void uploadInSlices() throws Exception {
        byte[] data = new byte[5 * 1024 * 1024 + 123];
        new java.util.Random(1).nextBytes(data);
        Path local = Files.createTempFile("upload", ".bin");
        Files.write(local, data);
        file("/docs").list(null, null);
        FileOptions opt = new FileOptions();
        opt.putString("local", local.toString());
        try (java.io.OutputStream out = file("/docs/big.bin").getOutputStream(opt)) {
            out.write(data);
        }
        assertArrayEquals(data, Files.readAllBytes(root.resolve("docs/big.bin")));
    }

    @Test
    public void tokenIsRefreshedAfterExpiry() throws Exception {
        server.expireTokens();
        server.expiresIn = 30;
        // a sign-in whose token is as good as expired: each use renews it with the refresh token
        HttpURLConnection c = (HttpURLConnection) new URL(BaiduInfo.getInstance().getOAuthLoginUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        account = BaiduInfo.getInstance().getUserLoginName(BaiduInfo.getInstance().getAuthCode(c.getHeaderField("Location")));
        assertEquals(Collections.singletonList("docs"), names(file("/").list(null, null)));
    }

    @Test
    public void rejectedTokenIsReported() {
        server.expireTokens();
        try {
            file("/").list(null, null);
            fail("listing with a rejected token succeeded");
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof app.vfs.ServerErrorException);
        }
    }
}
