package app.vfs;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.files.FileOptions;

/**
 * SMB places through BaseFile.createInstance against Debian's samba, which the test starts on
 * 127.0.0.1 with a config of its own (share "files", user "nobody"). It needs /usr/sbin/smbd and
 * root, as on CI.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbFileTest {
    private Process smbd;
    private Path root;
    private int port;

    @Before
    public void startSamba() throws Exception {
        assumeTrue(new File("/usr/sbin/smbd").exists() && "root".equals(System.getProperty("user.name")));
        Path dir = Files.createTempDirectory("samba");
        root = Files.createDirectories(dir.resolve("share"));
        Files.createDirectories(root.resolve("docs"));
        Files.write(root.resolve("docs/a.txt"), "hello world".getBytes(StandardCharsets.UTF_8));
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String d = dir.toString();
        String conf = "[global]\nserver role = standalone server\nserver min protocol = NT1\nntlm auth = yes\n"
                + "smb ports = " + port + "\ninterfaces = lo\nbind interfaces only = yes\ndisable netbios = yes\n"
                + "private dir = " + d + "\nlock directory = " + d + "\nstate directory = " + d + "\ncache directory = " + d
                + "\npid directory = " + d + "\nncalrpc dir = " + d + "/ncalrpc\nlog file = " + d + "/smbd.log\n"
                + "passdb backend = tdbsam\nload printers = no\nprinting = bsd\nprintcap name = /dev/null\ndisable spoolss = yes\n"
                + "[files]\npath = " + root + "\nread only = no\nforce user = root\n";
        Path confFile = dir.resolve("smb.conf");
        Files.write(confFile, conf.getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder("smbpasswd", "-c", confFile.toString(), "-s", "-a", "nobody").start();
        p.getOutputStream().write("secret\nsecret\n".getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        assertEquals(0, p.waitFor());
        smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", confFile.toString())
                .redirectErrorStream(true).redirectOutput(new File(d, "stdout.log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        fail("smbd did not start");
    }

    @After
    public void stopSamba() throws Exception {
        if (smbd != null) {
            smbd.destroy();
            smbd.waitFor();
        }
    }

    private String url(String pw, String rel) {
        return "smb://nobody:" + pw + "@127.0.0.1:" + port + rel;
    }

    @Test
    public void browseSharesAndFolders() throws Exception {
        List<String> shares = new ArrayList<>();
        for (Object f : BaseFile.createInstance(url("secret", "/")).list(null, null)) shares.add(((BaseFile) f).getName());
        assertEquals(List.of("files"), shares);
        List<?> docs = BaseFile.createInstance(url("secret", "/files/docs")).list(null, null);
        assertEquals("a.txt", ((BaseFile) docs.get(0)).getName());
        assertEquals(11, ((BaseFile) docs.get(0)).length());
    }

    @Test
    public void readAndWriteWithResume() throws Exception {
        FileOptions from6 = new FileOptions();
        from6.putLong("offset", 6);
        try (InputStream in = BaseFile.createInstance(url("secret", "/files/docs/a.txt")).getInputStream(from6)) {
            assertEquals("world", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        ServerFileChecks.assertResumedWrite(BaseFile.createInstance(url("secret", "/files/docs/b.txt")), root.resolve("docs/b.txt"));
    }

    @Test
    public void mkdirRenameDelete() throws Exception {
        assertTrue(BaseFile.createInstance(url("secret", "/files/new")).mkdir());
        assertTrue(Files.isDirectory(root.resolve("new")));
        BaseFile a = BaseFile.createInstance(url("secret", "/files/docs/a.txt"));
        assertTrue(a.rename(url("secret", "/files/new/c.txt")));
        assertTrue(Files.exists(root.resolve("new/c.txt")));
        assertTrue(BaseFile.createInstance(url("secret", "/files/new")).delete(null));
        assertFalse(Files.exists(root.resolve("new")));
    }

    @Test
    public void wrongPasswordIsReported() {
        try {
            BaseFile.createInstance(url("bad", "/files/docs")).list(null, null);
            fail("listing with a wrong password succeeded");
        } catch (Exception e) {
            assertTrue(e instanceof StorageException);
            assertTrue(e.getMessage(), e.getMessage().contains("Logon failure"));
        }
    }
}
