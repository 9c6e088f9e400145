package gdrive;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import app.vfs.CloudDriveTestBase;
import com.galnono.android.AppSettings;
import com.galnono.android.file.fv.netdisk.NetDiskOAuthInfo;
import standin.StandInServer;
import standin.gdrive.GoogleDriveStandIn;

/** Google Drive through BaseFile.createInstance("netdisk://googleDrive/...") against the GoogleDriveStandIn on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GDriveFileTest extends CloudDriveTestBase {

    @Override
    protected String type() {
        return "googleDrive";
    }

    @Override
    protected StandInServer start(Path root) throws Exception {
        GoogleDriveStandIn server = new GoogleDriveStandIn(0, root);
        AppSettings.getInstance().putString("googleApiBase", server.base());
        AppSettings.getInstance().putString("httpBase.www.googleapis.com", server.base());
        return server;
    }

    @Override
    protected NetDiskOAuthInfo oauth() {
        return GDriveOAuth.getInstance();
    }

    @Test
    public void copyAddsAParentAndMoveSwapsOne() throws Exception {
        copyThenMove();
        // an item with two parents is only taken out of the one folder
        file("/new").list(null, null);
        assertTrue(file("/new/a.txt").delete(null));
        assertFalse(Files.exists(root.resolve("new/a.txt")));
        assertTrue(Files.exists(root.resolve("other/a.txt")));
    }

    @Test
    public void uploadSmallAndResumable() throws Exception {
        uploadSmallAndBig(10 * 1024 * 1024 + 4321);
    }
}
