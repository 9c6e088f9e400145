package promotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.galnono.android.App;
import com.galnono.android.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FvFileRecommendTest {
    @Before
    public void setUp() {
        App.context = RuntimeEnvironment.getApplication();
        App.channel = "";
        App.restrictedMode = false;
    }

    private static void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        shadowOf(App.context.getPackageManager()).installPackage(pi);
    }

    @Test
    public void fileCountLimitRisesWhenAnotherFileManagerIsInstalled() {
        // the companion app installed (here, this build's own package) stops it
        AppSettings.getInstance().putInt("usage_count_FILE", 5);
        assertFalse(FvFileRecommend.canAutoShow());
        shadowOf(App.context.getPackageManager()).removePackage("com.galnono.android.galnono.fvfile");
        assertTrue(FvFileRecommend.canAutoShow());

        AppSettings.getInstance().putInt("usage_count_FILE", 30);
        assertFalse(FvFileRecommend.meetsAutoShowCondition());

        install("com.mobisystems.fileman");
        assertTrue(FvFileRecommend.canAutoShow());
        AppSettings.getInstance().putInt("usage_count_FILE", 51);
        assertFalse(FvFileRecommend.meetsAutoShowCondition());

        // "do not show again" stops it
        AppSettings.getInstance().putInt("usage_count_FILE", 5);
        AppSettings.getInstance().setBoolean("recomm_fvfile_canautoshow", false);
        assertFalse(FvFileRecommend.canAutoShow());
    }
}
