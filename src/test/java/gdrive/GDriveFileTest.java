package gdrive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
import app.vfs.BaseFile;
import com.galnono.android.App;
import com.galnono.android.AppSettings;
import com.galnono.android.StartScreen;
import standin.gdrive.GoogleDriveStandIn;

/** Google Drive through BaseFile.createInstance("netdisk://googleDrive/...") against the GoogleDriveStandIn on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GDriveFileTest {
    private GoogleDriveStandIn server;
    private Path root;
    private String account;

    @Before
    public void signIn() throws Exception {
        root = Files.createTempDirectory("gdrive");
        Files.createDirectories(root.resolve("docs"));
        Files.write(root.resolve("docs/a.txt"), "hello world".getBytes(StandardCharsets.UTF_8));
        server = new GoogleDriveStandIn(0, root);
        AppSettings.getInstance().putString("googleApiBase", server.base());
        AppSettings.getInstance().putString("httpBase.www.googleapis.com", server.base());
        // the sign-in page the dialog opens hands back a code on its redirect to localhost
        GDriveOAuth oauth = GDriveOAuth.getInstance();
        HttpURLConnection c = (HttpURLConnection) new URL(oauth.getOAuthLoginUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        account = oauth.getUserLoginName(oauth.getAuthCode(c.getHeaderField("Location")));
        assertNotNull(account);
        AppSettings.getInstance().addNetDisk(PathUtils2.buildPath("googleDrive", account, "/"), account);
    }

    @After
    public void stop() {
        server.stop();
    }

    private BaseFile file(String rel) {
        return BaseFile.createInstance(PathUtils2.buildPath("googleDrive", account, rel));
    }

    private static List<String> names(List<?> files) {
        List<String> names = new ArrayList<>();
        for (Object f : files) names.add(((BaseFile) f).getName());
        Collections.sort(names);
        return names;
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

    /** Renames path to name as a plug-in asks the main window to; the callback's answer. */
    public static Object rename(String path, String name) throws Exception {
        Object[] answer = new Object[1];
        App.mainController.openWithPair(path, name, (ok, detail) -> answer[0] = ok);
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer[0];
    }

    @Test
    public void renameFromTheMainWindow() throws Exception {
        StartScreen.start(null);
        Files.write(root.resolve("docs/b.txt"), "b".getBytes(StandardCharsets.UTF_8));
        file("/").list(null, null);
        assertEquals(Boolean.TRUE, rename(PathUtils2.buildPath("googleDrive", account, "/docs/a.txt"), "c.txt"));
        assertEquals("hello world", new String(Files.readAllBytes(root.resolve("docs/c.txt")), StandardCharsets.UTF_8));
        // a taken name: the first free numbered form
        assertEquals(Boolean.TRUE, rename(PathUtils2.buildPath("googleDrive", account, "/docs/b.txt"), "c.txt"));
        assertTrue(Files.exists(root.resolve("docs/c (2).txt")));
    }

    @Test
    public void sharedWithMeListsDownloadsAndCopies() throws Exception {
        Files.write(server.shared.resolve("s.txt"), "shared".getBytes(StandardCharsets.UTF_8));
        Files.write(server.shared.resolve("gone.txt"), "gone".getBytes(StandardCharsets.UTF_8));
        file("/").list(null, null);
        assertEquals(Arrays.asList("gone.txt", "s.txt"), names(file("/Shared with me").list(null, null)));
        try (InputStream in = file("/Shared with me/s.txt").getInputStream(null)) {
            assertEquals("shared", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(((app.vfs.NetdiskFile) file("/Shared with me/s.txt")).copy(file("/docs")));
        assertEquals("shared", new String(Files.readAllBytes(root.resolve("docs/s.txt")), StandardCharsets.UTF_8));
        // a shared file taken away after the listing: nothing to read
        Files.delete(server.shared.resolve("gone.txt"));
        assertNull(file("/Shared with me/gone.txt").getInputStream(null));
    }

    @Test
    public void mkdirRenameDelete() throws Exception {
        file("/").list(null, null);
        assertTrue(file("/new").mkdir());
        assertTrue(Files.isDirectory(root.resolve("new")));
        assertTrue(file("/docs/a.txt").rename(PathUtils2.buildPath("googleDrive", account, "/docs/b.txt")));
        assertTrue(Files.exists(root.resolve("docs/b.txt")));
        assertTrue(file("/docs/b.txt").delete(null));
        assertFalse(Files.exists(root.resolve("docs/b.txt")));
    }

    @Test
    public void copyAddsAParentAndMoveSwapsOne() throws Exception {
        file("/").list(null, null);
        assertTrue(file("/new").mkdir());
        assertTrue(file("/other").mkdir());
        assertTrue(((app.vfs.NetdiskFile) file("/docs/a.txt")).copy(file("/new")));
        assertTrue(Files.exists(root.resolve("new/a.txt")));
        assertTrue(file("/docs/a.txt").rename(PathUtils2.buildPath("googleDrive", account, "/other/a.txt")));
        assertTrue(Files.exists(root.resolve("other/a.txt")));
        assertFalse(Files.exists(root.resolve("docs/a.txt")));
        // an item with two parents is only taken out of the one folder
        file("/new").list(null, null);
        assertTrue(file("/new/a.txt").delete(null));
        assertFalse(Files.exists(root.resolve("new/a.txt")));
        assertTrue(Files.exists(root.resolve("other/a.txt")));
    }

    private void upload(String rel, byte[] data) throws Exception {
        FileOptions opt = new FileOptions();
        opt.putLong("fileLength", data.length);
        try (OutputStream out = file(rel).getOutputStream(opt)) {
            out.write(data);
        }
    }

    @Test
    public void uploadSmallAndResumable() throws Exception {
        file("/docs").list(null, null);
        upload("/docs/small.txt", "small file".getBytes(StandardCharsets.UTF_8));
        assertEquals("small file", new String(Files.readAllBytes(root.resolve("docs/small.txt")), StandardCharsets.UTF_8));
        byte[] big = new byte[10 * 1024 * 1024 + 4321];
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
