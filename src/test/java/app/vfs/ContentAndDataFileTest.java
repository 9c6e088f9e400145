package app.vfs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.galnono.android.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** data: URIs (base64 and plain) and a content:// URI read through BaseFile.createInstance. */
@RunWith(RobolectricTestRunner.class)
public class ContentAndDataFileTest {

    private static String read(BaseFile f) throws Exception {
        try (InputStream in = f.getInputStream(null)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void readsDataUris() throws Exception {
        assertEquals("hello", read(BaseFile.createInstance("data:text/plain;base64,aGVsbG8=")));
        assertEquals("hello", read(BaseFile.createInstance("data:text/plain;charset=utf-8;base64,aGVsbG8=")));
        assertEquals("hi there", read(BaseFile.createInstance("data:text/plain,hi%20there")));
    }

    @Test
    public void readsAContentUri() throws Exception {
        Uri uri = Uri.parse("content://test.files/doc/1");
        shadowOf(App.context.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("from provider".getBytes(StandardCharsets.UTF_8)));
        BaseFile c = BaseFile.createInstance(uri.toString());
        assertTrue(c instanceof ContentFile);
        assertEquals("from provider", read(c));
    }
}
