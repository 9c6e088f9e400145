package onedrive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import app.vfs.CloudDriveTestBase;
import com.galnono.android.AppSettings;
import com.galnono.android.file.fv.netdisk.NetDiskOAuthInfo;
import standin.StandInServer;
import standin.onedrive.OneDriveStandIn;

/** OneDrive (Microsoft Graph) through BaseFile.createInstance("netdisk://oneDrive/...") against the OneDriveStandIn on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveFileTest extends CloudDriveTestBase {

    @Override
    protected String type() {
        return "oneDrive";
    }

    @Override
    protected StandInServer start(Path root) throws Exception {
        OneDriveStandIn server = new OneDriveStandIn(0, root);
        AppSettings.getInstance().putString("oneDriveApiBase", server.base());
        AppSettings.getInstance().putString("httpBase.login.microsoftonline.com", server.base());
        AppSettings.getInstance().putString("httpBase.graph.microsoft.com", server.base());
        return server;
    }

    @Override
    protected NetDiskOAuthInfo oauth() {
        return OneDriveApi.getInstance();
    }

    @Test
    public void copyOnTheServerAndMove() throws Exception {
        copyThenMove();
    }

    @Test
    public void uploadSmallAndInASession() throws Exception {
        uploadSmallAndBig(5 * 1024 * 1024 + 4321);
    }
}
