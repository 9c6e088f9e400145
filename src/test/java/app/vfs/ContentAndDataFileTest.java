package app.vfs;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** data: URIs (base64 and plain) and a content:// URI read through BaseFile.createInstance. */
@RunWith(RobolectricTestRunner.class)
public class ContentAndDataFileTest {

    static File served;

    /** Serves the file "served" for any URI of its authority. */
    public static class OneFileProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private static String read(BaseFile f) throws Exception {
        try (InputStream in = f.getInputStream(null)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void readsDataUris() throws Exception {
        assertEquals("hello", read(BaseFile.createInstance("data:text/plain;base64,aGVsbG8=")));
        assertEquals("hi there", read(BaseFile.createInstance("data:text/plain,hi%20there")));
    }

    @Test
    public void readsAContentUri() throws Exception {
        served = File.createTempFile("content", ".txt");
        Files.write(served.toPath(), "from provider".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(OneFileProvider.class, "test.files");
        BaseFile c = BaseFile.createInstance("content://test.files/doc/1");
        assertTrue(c instanceof ContentFile);
        assertEquals("from provider", read(c));
    }
}
