package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The path rules that BaseFile.createInstance, the server files and the listing cache rest on. */
@RunWith(RobolectricTestRunner.class)
public class PathUtils2Test {

    @Test
    public void serverPathSplitsIntoServerAndPathOnTheServer() {
        String p = "ftp://bob:pw@127.0.0.1:2121/docs/a.txt";
        assertTrue(PathUtils2.isFtpPath(p));
        assertEquals("ftp://bob:pw@127.0.0.1:2121", PathUtils2.getServerPath(p));
        assertEquals("/docs/a.txt", PathUtils2.getRelativePath(p));
        assertEquals("bob", PathUtils2.getUserName(p));
        assertEquals("127.0.0.1", PathUtils2.getHost(p));
        assertEquals("ftp://bob:pw@127.0.0.1:2121/docs", PathUtils2.getParentPath(p));
        assertEquals("ftp://bob:pw@127.0.0.1:2121/", PathUtils2.getParentPath("ftp://bob:pw@127.0.0.1:2121/docs"));
        assertTrue(PathUtils2.isServerRoot("ftp://bob:pw@127.0.0.1:2121/"));
        assertNull(PathUtils2.getParentPath("ftp://bob:pw@127.0.0.1:2121/"));
    }

    @Test
    public void netdiskPathCarriesTypeAndAccount() {
        String root = PathUtils2.buildPath("oneDrive", "bob@example.com", "/");
        assertEquals("netdisk://oneDrive/bob@example.com/", root);
        String p = PathUtils2.buildPath("oneDrive", "bob@example.com", "/music/x.mp3");
        assertEquals("oneDrive", PathUtils2.getNetdiskType(p));
        assertEquals("bob@example.com", PathUtils2.getNetdiskAccount(p));
        assertEquals("/music/x.mp3", PathUtils2.getNetdiskPath(p));
        assertEquals("/", PathUtils2.getNetdiskPath(root));
        assertEquals("netdisk://oneDrive/fake1/music/x.mp3", PathUtils2.replaceUserName(p, "fake1"));
    }

    @Test
    public void schemesAreTestedInTheOrderCreateInstanceNeeds() {
        assertTrue(PathUtils2.isLocalPath("/sdcard/a"));
        assertFalse(PathUtils2.isLocalPath("smb://h/a"));
        assertTrue(PathUtils2.isMediaAlbumPath("album://book/buckets/3"));
        assertFalse(PathUtils2.isLocalAlbumPath("album://book/buckets/3"));
        assertTrue(PathUtils2.isWebdavPath("webdavs://h/a"));
        assertEquals("/a/b", PathUtils2.normalizePath("/a//b/"));
        assertEquals("smb://h/a", PathUtils2.normalizePath("smb://h/a/"));
    }
}
