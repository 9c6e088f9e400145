package app.vfs;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.files.FileOptions;
import app.files.PathUtils2;
import com.galnono.android.AppSettings;
import com.galnono.android.file.fv.netdisk.NetDiskOAuthInfo;
import standin.StandInServer;

/**
 * What the Google Drive and OneDrive tests share: a stand-in server over a folder holding
 * docs/a.txt, an account signed in through the provider's OAuth class, and the jobs that both
 * do alike, through BaseFile.createInstance("netdisk://TYPE/...").
 */
public abstract class CloudDriveTestBase {
    protected StandInServer server;
    protected Path root;
    protected String account;

    /** The net-disk type in paths. */
    protected abstract String type();

    /** Starts the stand-in over root and points the settings at it. */
    protected abstract StandInServer start(Path root) throws Exception;

    protected abstract NetDiskOAuthInfo oauth();

    @Before
    public void signIn() throws Exception {
        root = Files.createTempDirectory(type());
        Files.createDirectories(root.resolve("docs"));
        Files.write(root.resolve("docs/a.txt"), "hello world".getBytes(StandardCharsets.UTF_8));
        server = start(root);
        // the sign-in page the dialog opens hands back a code on its redirect to localhost
        NetDiskOAuthInfo oauth = oauth();
        HttpURLConnection c = (HttpURLConnection) new URL(oauth.getOAuthLoginUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        account = oauth.getUserLoginName(oauth.getAuthCode(c.getHeaderField("Location")));
        assertNotNull(account);
        AppSettings.getInstance().addNetDisk(path("/"), account);
    }

    @After
    public void stop() {
        server.stop();
    }

    protected String path(String rel) {
        return PathUtils2.buildPath(type(), account, rel);
    }

    protected BaseFile file(String rel) {
        return BaseFile.createInstance(path(rel));
    }

    private static List<String> names(List<?> files) {
        List<String> names = new ArrayList<>();
        for (Object f : files) names.add(((BaseFile) f).getName());
        Collections.sort(names);
        return names;
    }

    private void upload(String rel, byte[] data) throws Exception {
        FileOptions opt = new FileOptions();
        opt.putLong("fileLength", data.length);
        try (OutputStream out = file(rel).getOutputStream(opt)) {
            out.write(data);
        }
    }

    @Test
    public void browseAndDownload() throws Exception {
        assertEquals(Arrays.asList("Shared with me", "docs"), names(file("/").list(null, null)));
        assertEquals(Collections.singletonList("a.txt"), names(file("/docs").list(null, null)));
        assertEquals(11, file("/docs/a.txt").length());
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
        assertTrue(file("/docs/a.txt").rename(path("/docs/b.txt")));
        assertTrue(Files.exists(root.resolve("docs/b.txt")));
        assertTrue(file("/docs/b.txt").delete(null));
        assertFalse(Files.exists(root.resolve("docs/b.txt")));
    }

    /** Copies docs/a.txt into /new on the server, then moves it to /other. */
    protected void copyThenMove() throws Exception {
        file("/").list(null, null);
        assertTrue(file("/new").mkdir());
        assertTrue(file("/other").mkdir());
        assertTrue(((NetdiskFile) file("/docs/a.txt")).copy(file("/new")));
        assertTrue(Files.exists(root.resolve("new/a.txt")));
        assertTrue(file("/docs/a.txt").rename(path("/other/a.txt")));
        assertTrue(Files.exists(root.resolve("other/a.txt")));
        assertFalse(Files.exists(root.resolve("docs/a.txt")));
    }

    /** A small upload, then one of bigSize bytes in the provider's resumable way. */
    protected void uploadSmallAndBig(int bigSize) throws Exception {
        file("/docs").list(null, null);
        upload("/docs/small.txt", "small file".getBytes(StandardCharsets.UTF_8));
        assertEquals("small file", new String(Files.readAllBytes(root.resolve("docs/small.txt")), StandardCharsets.UTF_8));
        byte[] big = new byte[bigSize];
        new Random(1).nextBytes(big);
        upload("/docs/big.bin", big);
        assertArrayEquals(big, Files.readAllBytes(root.resolve("docs/big.bin")));
    }

    @Test
    public void rejectedTokenIsRefreshed() throws Exception {
        server.expireTokens();
        assertEquals(Collections.singletonList("a.txt"), names(file("/docs").list(null, null)));
    }

    @Test
    public void missingFileCannotBeRead() {
        file("/docs").list(null, null);
        assertFalse(file("/docs/missing.txt").exists());
        assertNull(file("/docs/missing.txt").getInputStream(null));
    }
}
