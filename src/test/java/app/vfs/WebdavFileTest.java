package app.vfs;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import app.files.FileOptions;

/** WebDAV places through BaseFile.createInstance against the in-process DavTestServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebdavFileTest {
    private DavTestServer server;
    private Path root;

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("davroot");
        Files.createDirectories(root.resolve("docs"));
        Files.write(root.resolve("docs/a b.txt"), "hello world".getBytes(StandardCharsets.UTF_8));
        server = new DavTestServer(root, "user", "pw");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String url(String pw, String rel) {
        return "webdav://user:" + pw + "@127.0.0.1:" + server.port() + rel;
    }

    @Test
    public void browseAndRead() throws Exception {
        List<?> list = BaseFile.createInstance(url("pw", "/docs")).list(null, null);
        assertEquals(1, list.size());
        BaseFile a = (BaseFile) list.get(0);
        assertEquals("a b.txt", a.getName());
        assertEquals(11, a.length());
        FileOptions from6 = new FileOptions();
        from6.putLong("offset", 6);
        try (InputStream in = a.getInputStream(from6)) {
            assertEquals("world", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void writeWithResume() throws Exception {
        ServerFileChecks.assertResumedWrite(BaseFile.createInstance(url("pw", "/docs/b.txt")), root.resolve("docs/b.txt"));
    }

    @Test
    public void mkdirsRenameDelete() throws Exception {
        BaseFile deep = BaseFile.createInstance(url("pw", "/x/y"));
        assertTrue(deep.mkdirs());
        assertTrue(Files.isDirectory(root.resolve("x/y")));
        BaseFile x = BaseFile.createInstance(url("pw", "/x"));
        assertTrue(x.rename(url("pw", "/z")));
        assertTrue(Files.isDirectory(root.resolve("z/y")));
        assertTrue(BaseFile.createInstance(url("pw", "/z")).delete(null));
        assertFalse(Files.exists(root.resolve("z")));
    }

    @Test
    public void wrongPasswordIsReported() {
        try {
            BaseFile.createInstance(url("bad", "/docs")).list(null, null);
            fail("listing with a wrong password succeeded");
        } catch (Exception e) {
            assertTrue(e instanceof StorageException);
            assertEquals("401 Unauthorized", e.getMessage());
        }
    }
}
