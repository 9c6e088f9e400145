package app.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.galnono.android.App;
import com.galnono.android.AppSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File-list thumbnails of videos, APKs and audio, loaded through ImageLoader and ThumbnailImageDownloader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaThumbnailTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File png(File f, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void assertShows(Bitmap thumb, int w, int color) {
        assertNotNull(thumb);
        assertEquals(w, thumb.getWidth());
        assertEquals(Integer.toHexString(color), Integer.toHexString(thumb.getPixel(w / 2, 1) | 0xff000000));
    }

    @Test
    public void videoShowsAFrame() throws Exception {
        // The device's decoder, as Robolectric serves it: the frame and sizes of this file.
        String path = tmp.newFile("clip.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
        assertShows(ImageLoader.loadBitmap(path, null), 64, Color.GREEN);
    }

    @Test
    public void apkShowsTheIconOfItsPackage() throws Exception {
        // A real APK built by aapt; the device's icon of the package it names is blue.
        File dir = tmp.newFolder("src");
        png(new File(dir, "res/drawable/icon.png"), 8, 8, Color.BLUE);
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"org.example.tiny\"><application android:icon=\"@drawable/icon\"/></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(tmp.getRoot(), "tiny.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).directory(dir).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        shadowOf(App.context.getPackageManager()).setApplicationIcon("org.example.tiny", new BitmapDrawable(App.context.getResources(), icon));
        assertShows(ImageLoader.loadBitmap(apk.getPath(), null), 8, Color.BLUE);
    }

    /** The device's media store: one song whose album has its art in a file. */
    public static class MediaStoreProvider extends ContentProvider {
        static String song;
        static File art;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) && (MediaStore.Audio.Media.DATA + "=?").equals(selection) && args[0].equals(song))
                c.addRow(new Object[]{7L, 3L, "album"});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            if (!uri.toString().equals("content://media/external/audio/media/7/albumart"))
                throw new java.io.FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void audioShowsItsAlbumArt() throws Exception {
        MediaStoreProvider.song = tmp.newFile("song.mp3").getPath();
        MediaStoreProvider.art = png(new File(tmp.getRoot(), "art/3.png"), 16, 16, Color.YELLOW);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        assertShows(ImageLoader.loadBitmap(MediaStoreProvider.song, null), 16, Color.YELLOW);
    }

    @Test
    public void remoteVideoShowsTheProxysThumbnail() throws Exception {
        // The app's stream proxy: the thumbnail of the file it is asked for is red.
        byte[] red = Files.readAllBytes(png(new File(tmp.getRoot(), "thumb.png"), 12, 12, Color.RED).toPath());
        String video = "smb://127.0.0.1:9184/share/clip.mp4";
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            boolean asked = ex.getRequestURI().getPath().equals("/" + video) && "thumbnail=1".equals(ex.getRequestURI().getQuery());
            ex.sendResponseHeaders(asked ? 200 : 404, asked ? red.length : -1);
            if (asked) ex.getResponseBody().write(red);
            ex.close();
        });
        proxy.start();
        try {
            App.proxyServer = "127.0.0.1:" + proxy.getAddress().getPort();
            AppSettings.getInstance().putBoolean("alwaysShowRemoteThumbnail", true);
            assertShows(ImageLoader.loadBitmap(video, null), 12, Color.RED);
        } finally {
            proxy.stop(0);
        }
    }
}
