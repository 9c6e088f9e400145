package ocr;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnono.android.App;
import com.galnono.android.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.vision.VisionStandIn;

@RunWith(RobolectricTestRunner.class)
public class VisionOcrTest {
    private VisionStandIn server;

    @Before
    public void setUp() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        System.setProperty("fvfile.ocrKey", "test-key");
        server = new VisionStandIn(0);
        AppSettings.getInstance().putString("httpBase.vision.googleapis.com", server.base());
        AppSettings.getInstance().setOcrCountTime(System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A PNG of the text (none when empty) decoded the way the app opens a picture. */
    private static Bitmap picture(String text) throws Exception {
        BufferedImage img = new BufferedImage(700, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 700, 160);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString(text, 20, 110);
        g.dispose();
        File f = File.createTempFile("ocr", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return BitmapFactory.decodeFile(f.getPath());
    }

    @Test
    public void readsTheTextOfAPictureAndCountsItTowardTheDailyQuota() throws Exception {
        AppSettings.getInstance().setOcrCount(599);
        assertTrue(VisionOcr.getInstance().checkQuota());

        String text = VisionOcr.getInstance().recognize(picture("HELLO WORLD"));
        assertNotNull(text);
        assertTrue(text, text.toUpperCase().replaceAll("\\s+", " ").contains("HELLO WORLD"));
        // the 600th counted request of the day was the last: the 601st is refused
        assertEquals(600, AppSettings.getInstance().getOcrCount());
        assertFalse(VisionOcr.getInstance().checkQuota());
    }

    @Test
    public void aPictureWithNoTextGivesNoResultAndIsNotCounted() throws Exception {
        AppSettings.getInstance().setOcrCount(5);
        assertNull(VisionOcr.getInstance().recognize(picture("")));
        assertEquals(5, AppSettings.getInstance().getOcrCount());
    }
}
