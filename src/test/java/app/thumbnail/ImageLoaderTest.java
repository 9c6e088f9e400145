package app.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsTheThumbnailOfARealPicture() throws Exception {
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        File png = tmp.newFile("red.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap thumb = ImageLoader.loadBitmap(png.getAbsolutePath(), null);
        assertNotNull(thumb);
        assertEquals(40, thumb.getWidth());
        assertEquals(30, thumb.getHeight());
        int px = thumb.getPixel(5, 5);
        assertEquals(0, Color.green(px));
        assertEquals(255, Color.red(px), 8);
    }

    @Test
    public void aMissingFileGivesNoThumbnail() {
        assertNull(ImageLoader.loadBitmap(new File(tmp.getRoot(), "none.png").getAbsolutePath(), null));
    }
}
