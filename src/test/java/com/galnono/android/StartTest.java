package com.galnono.android;

import android.view.WindowManager;
import android.content.Context;

import com.galnono.android.galnono.FVMainUIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsServiceThatShowsMainWindow() {
        FVMainUIService service = StartScreen.start(null);
        assertNotNull(App.context);
        assertNotNull(AppPaths.sdcardPath);
        assertTrue(service.isMainShown());
        WindowManager wm = (WindowManager) App.context.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(service.mainWindow));
        assertTrue(service.mainUI.getParent() != null);
        assertNotNull(App.mainController);
    }
}
