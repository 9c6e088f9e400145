package app.vfs;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.files.FileOptions;
import com.galnono.android.StartScreen;
import com.galnono.android.galnono.GalnoNoMainUI;

/** pic:// and the media-store search (by keyword, by folder) over MediaStore rows the test inserts. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    /** A media provider over one SQLite table of files; images/audio/video URIs filter by type. */
    public static class MediaProvider extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT, title TEXT,"
                    + " date_modified INTEGER, datetaken INTEGER, width INTEGER, height INTEGER, bucket_display_name TEXT,"
                    + " mime_type TEXT, media_type INTEGER, duration INTEGER, album TEXT, artist TEXT, title_key TEXT)");
            return true;
        }

        private static String typeClause(Uri uri) {
            List<String> seg = uri.getPathSegments();
            String kind = seg.size() > 1 ? seg.get(1) : "";
            switch (kind) {
                case "images": return "media_type=1";
                case "audio": return "media_type=2";
                case "video": return "media_type=3";
                default: return null;
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String type = typeClause(uri);
            String where = type == null ? selection : (selection == null ? type : "(" + selection + ") AND " + type);
            return db.query("files", projection, where, args, null, null, sortOrder);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return db.delete("files", selection, args); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File dir;

    private void row(long id, String name, int mediaType) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", f.getAbsolutePath());
        v.put("_size", 3);
        v.put("_display_name", name);
        v.put("title", name.substring(0, name.indexOf('.')));
        v.put("date_modified", 1700000000L);
        v.put("datetaken", 1700000000000L);
        v.put("width", 40);
        v.put("height", 30);
        v.put("media_type", mediaType);
        v.put("duration", 61000);
        v.put("album", "Album");
        v.put("artist", "Artist");
        v.put("title_key", name);
        v.put("mime_type", name.endsWith(".txt") ? "text/plain" : null);
        MediaProvider.db.insert("files", null, v);
    }

    @Before
    public void fillStore() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        dir = Files.createTempDirectory("media").toFile();
        row(1, "beach.jpg", 1);
        row(2, "city.jpg", 1);
        row(3, "song.mp3", 2);
        row(4, "notes.txt", 0);
        row(5, "tool.apk", 0);
    }

    @Test
    public void picturesRootListsTheImageRows() {
        List<BaseFile> pics = BaseFile.createInstance("pic://").list();
        List<String> names = new ArrayList<>();
        for (BaseFile f : pics) {
            names.add(f.getName());
        }
        names.sort(null);
        assertEquals(List.of("beach.jpg", "city.jpg"), names);
        PicFile beach = (PicFile) (pics.get(0).getName().equals("beach.jpg") ? pics.get(0) : pics.get(1));
        assertEquals(1700000000000L, beach.getDateTaken());
        assertEquals(1200, beach.getPixelCount());
        assertEquals(new File(dir, "beach.jpg").getAbsolutePath(), beach.getAbsolutePath());
    }

    @Test
    public void musicRootListsTracksAndMergesScanFolders() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setIsExternalStorageLegacy(true);
        File scan = Files.createTempDirectory("scan").toFile();
        Files.write(new File(scan, "extra.mp3").toPath(), new byte[]{1});
        app.mediascan.ScanFolderManager.getInstance().load();
        app.mediascan.ScanFolderManager.getInstance().addFolder(scan.getAbsolutePath(), false);
        List<String> names = musicNames();
        assertTrue(names.toString(), names.contains("song.mp3"));
        assertTrue(names.toString(), names.contains("extra.mp3"));
        assertFalse(names.contains("beach.jpg"));
    }

    private static List<String> musicNames() {
        List<String> names = new ArrayList<>();
        for (BaseFile f : BaseFile.createInstance("music://").list()) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void scanFolderTurnedToSubfoldersListsItsOwnAndNestedFiles() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setIsExternalStorageLegacy(true);
        File scan = Files.createTempDirectory("scan").toFile();
        Files.write(new File(scan, "top.mp3").toPath(), new byte[]{1});
        Files.createDirectories(new File(scan, "sub").toPath());
        Files.write(new File(scan, "sub/low.mp3").toPath(), new byte[]{1});
        app.mediascan.ScanFolderManager.getInstance().load();
        app.mediascan.ScanFolderManager.getInstance().addFolder(scan.getAbsolutePath(), false);
        app.mediascan.ScanFolderManager.getInstance().addFolder(scan.getAbsolutePath(), true);
        List<String> names = musicNames();
        assertTrue(names.toString(), names.contains("top.mp3"));
        assertTrue(names.toString(), names.contains("low.mp3"));
    }

    @Test
    public void bookAndApkRootsListTheirRows() {
        List<BaseFile> books = BaseFile.createInstance("book://").list();
        assertEquals(1, books.size());
        assertEquals("notes.txt", books.get(0).getName());
        List<BaseFile> apks = BaseFile.createInstance("apk://").list();
        assertEquals(1, apks.size());
        assertEquals("tool.apk", apks.get(0).getName());
    }

    @Test
    public void keywordsNarrowTheListing() {
        FileOptions opt = new FileOptions();
        opt.putString("keywords", "city");
        List<BaseFile> pics = BaseFile.createInstance("pic://").list(null, opt);
        assertEquals(1, pics.size());
        assertEquals("city.jpg", pics.get(0).getName());
    }

    @Test
    public void mediaSearchFindsFilesByKeywordUnderAFolder() {
        FileOptions opt = new FileOptions();
        opt.putString("keywords", "notes");
        List<BaseFile> found = BaseFile.createInstance("media_file://" + dir.getAbsolutePath()).list(null, opt);
        assertEquals(1, found.size());
        assertEquals(new File(dir, "notes.txt").getAbsolutePath(), found.get(0).getAbsolutePath());
        assertEquals(0, BaseFile.createInstance("media_file:///elsewhere").list(null, opt).size());
    }

    @Test
    public void mediaFileFolderWithoutKeywordsListsOnlyItsFiles() {
        StartScreen.start("media_file://" + dir.getAbsolutePath());
        assertEquals(5, GalnoNoMainUI.getInstance().getFiles().size());
        GalnoNoMainUI.getInstance().openUrl("media_file:///elsewhere", null);
        assertEquals(0, GalnoNoMainUI.getInstance().getFiles().size());
    }
}
