package app.vfs;

import static org.junit.Assert.*;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.files.FileOptions;
import app.filetask.RenameTask;
import com.galnono.android.AppSettings;
import com.galnono.android.StartScreen;
import remote.RemoteFilePlugin;

/** FTP places through BaseFile.createInstance against an in-process Apache FtpServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpFileTest {
    private DefaultFtpServer server;
    private Path root;
    private int port;

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("ftproot");
        Files.createDirectories(root.resolve("docs"));
        Files.write(root.resolve("docs/a.txt"), "hello world".getBytes(StandardCharsets.UTF_8));
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(0);
        sf.addListener("default", lf.createListener());
        PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
        umf.setFile(File.createTempFile("users", ".properties"));
        UserManager um = umf.createUserManager();
        BaseUser u = new BaseUser();
        u.setName("user");
        u.setPassword("pw");
        u.setHomeDirectory(root.toString());
        u.setAuthorities(Collections.singletonList(new WritePermission()));
        um.save(u);
        sf.setUserManager(um);
        // as Debian's vsftpd: no MLST
        sf.setFtplets(new java.util.HashMap<>(Collections.singletonMap("noMlst", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                if (!"MLST".equals(request.getCommand())) return FtpletResult.DEFAULT;
                session.write(new DefaultFtpReply(500, "Unknown command."));
                return FtpletResult.SKIP;
            }
        })));
        server = (DefaultFtpServer) sf.createServer();
        server.start();
        port = server.getListener("default").getPort();
    }

    @After
    public void stopServer() {
        if (!server.isStopped()) server.stop();
    }

    private String url(String pw, String rel) {
        return "ftp://user:" + pw + "@127.0.0.1:" + port + rel;
    }

    private static List<String> names(List<?> files) {
        List<String> names = new ArrayList<>();
        for (Object f : files) names.add(((BaseFile) f).getName());
        Collections.sort(names);
        return names;
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void browse() throws Exception {
        BaseFile docs = BaseFile.createInstance(url("pw", "/docs"));
        List<?> list = docs.list(null, null);
        assertEquals(Collections.singletonList("a.txt"), names(list));
        BaseFile a = (BaseFile) list.get(0);
        assertFalse(a.isDir());
        assertEquals(11, a.length());
    }

    @Test
    public void readAndWriteWithResume() throws Exception {
        BaseFile a = BaseFile.createInstance(url("pw", "/docs/a.txt"));
        assertEquals("hello world", read(a.getInputStream(null)));
        FileOptions from6 = new FileOptions();
        from6.putLong("offset", 6);
        assertEquals("world", read(a.getInputStream(from6)));

        ServerFileChecks.assertResumedWrite(BaseFile.createInstance(url("pw", "/docs/b.txt")), root.resolve("docs/b.txt"));
    }

    @Test
    public void mkdirRenameDelete() throws Exception {
        BaseFile dir = BaseFile.createInstance(url("pw", "/new"));
        assertTrue(dir.mkdir());
        assertTrue(Files.isDirectory(root.resolve("new")));

        BaseFile a = BaseFile.createInstance(url("pw", "/docs/a.txt"));
        assertTrue(a.rename(url("pw", "/new/c.txt")));
        assertEquals("c.txt", a.getName());
        assertTrue(Files.exists(root.resolve("new/c.txt")));

        assertTrue(BaseFile.createInstance(url("pw", "/new")).delete(null));
        assertFalse(Files.exists(root.resolve("new")));
    }

    @Test
    public void renameOntoUncachedTakenNameKeepsIt() throws Exception {
        Files.write(root.resolve("docs/mover.txt"), "mover".getBytes(StandardCharsets.UTF_8));
        Files.write(root.resolve("docs/taken.txt"), "taken".getBytes(StandardCharsets.UTF_8));
        RenameTask task = new RenameTask(BaseFile.createInstance(url("pw", "/docs/mover.txt")), "taken.txt", null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        assertEquals("taken", read(BaseFile.createInstance(url("pw", "/docs/taken.txt")).getInputStream(null)));
        assertEquals("mover", read(BaseFile.createInstance(url("pw", "/docs/taken (2).txt")).getInputStream(null)));
    }

    @Test
    public void placeDeletedAndAddedAgainListsFromTheCache() throws Exception {
        StartScreen.start(null);
        assertEquals(1, BaseFile.createInstance(url("pw", "/docs")).list(null, null).size());
        RemoteFilePlugin.removeConfig(BaseFile.createInstance(url("pw", "/")), null);
        assertEquals(1, BaseFile.createInstance(url("pw", "/docs")).list(null, null).size());
        server.stop();
        AppSettings.getInstance().putBoolean("cacheOnly", true);
        try {
            assertEquals(Collections.singletonList("a.txt"), names(BaseFile.createInstance(url("pw", "/docs")).list(null, null)));
        } finally {
            AppSettings.getInstance().putBoolean("cacheOnly", false);
        }
    }

    @Test
    public void cacheOnlyListingWithServerStopped() throws Exception {
        assertEquals(1, BaseFile.createInstance(url("pw", "/docs")).list(null, null).size());
        server.stop();
        AppSettings.getInstance().putBoolean("cacheOnly", true);
        try {
            List<?> list = BaseFile.createInstance(url("pw", "/docs")).list(null, null);
            assertEquals(Collections.singletonList("a.txt"), names(list));
            assertEquals(11, ((BaseFile) list.get(0)).length());
        } finally {
            AppSettings.getInstance().putBoolean("cacheOnly", false);
        }
    }

    @Test
    public void renamedFolderLeavesAFolderNamedInOtherCaseInTheCache() throws Exception {
        Files.createDirectories(root.resolve("DOCS"));
        Files.write(root.resolve("DOCS/b.txt"), "b".getBytes(StandardCharsets.UTF_8));
        BaseFile.createInstance(url("pw", "/DOCS")).list(null, null);
        BaseFile.createInstance(url("pw", "/docs")).list(null, null);
        assertTrue(BaseFile.createInstance(url("pw", "/docs")).rename(url("pw", "/moved")));
        server.stop();
        AppSettings.getInstance().putBoolean("cacheOnly", true);
        try {
            List<?> list = BaseFile.createInstance(url("pw", "/DOCS")).list(null, null);
            assertEquals(1, list.size());
            assertTrue(((BaseFile) list.get(0)).getAbsolutePath().endsWith(":" + port + "/DOCS/b.txt"));
            assertEquals(Collections.singletonList("a.txt"), names(BaseFile.createInstance(url("pw", "/moved")).list(null, null)));
        } finally {
            AppSettings.getInstance().putBoolean("cacheOnly", false);
        }
    }

    @Test
    public void serverThatDoesNotAnswerIsReported() {
        server.stop();
        try {
            BaseFile.createInstance(url("pw", "/docs")).list(null, null);
            fail("listing a stopped server succeeded");
        } catch (StorageException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("refused"));
        }
    }

    @Test
    public void wrongPasswordIsReported() {
        try {
            BaseFile.createInstance(url("bad", "/docs")).list(null, null);
            fail("listing with a wrong password succeeded");
        } catch (Exception e) {
            assertTrue(e instanceof StorageException);
            assertTrue(e.getMessage(), e.getMessage().startsWith("530"));
        }
    }
}
