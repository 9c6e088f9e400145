package app.vfs;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.galnono.android.StartScreen;
import com.galnono.android.galnono.GalnoNoMainUI;
import com.galnono.android.galnono.HomeTilesTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.filetask.RenameTask;
import app.folders.FolderSettings;
import app.mediascan.ScanFolderManager;
import app.pin.PinnedStore;
import app.vfs2.LocalSearchAllFile;

/**
 * video:// and the album:// folder views (pictures, music and videos by folder) over MediaStore
 * rows the test inserts, in the main window too; renaming a music entry; the root schemes.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumViewsTest {
    private File dir;
    private File scan;

    /** A file in folder, and its MediaStore row (media_type 1 image, 3 video) in bucket bid. */
    private void row(long id, String folder, String name, int mediaType, long bid) throws Exception {
        File f = new File(dir, folder + "/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", f.getAbsolutePath());
        v.put("_size", 3);
        v.put("_display_name", name);
        v.put("title", name.substring(0, name.indexOf('.')));
        v.put("date_modified", 1700000000L);
        v.put("media_type", mediaType);
        v.put("bucket_id", bid);
        v.put("bucket_display_name", folder);
        MediaLibraryTest.MediaProvider.db.insert("files", null, v);
    }

    @Before
    public void fillStore() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Robolectric.setupContentProvider(MediaLibraryTest.MediaProvider.class, MediaStore.AUTHORITY);
        MediaLibraryTest.MediaProvider.db.execSQL("ALTER TABLE files ADD COLUMN bucket_id INTEGER");
        MediaLibraryTest.MediaProvider.db.execSQL("ALTER TABLE files ADD COLUMN mini_thumb_magic INTEGER");
        MediaLibraryTest.MediaProvider.db.execSQL("ALTER TABLE files ADD COLUMN orientation INTEGER");
        dir = Files.createTempDirectory("albums").toFile();
        row(1, "trips", "beach.jpg", 1, 11);
        row(2, "pets", "cat.jpg", 1, 22);
        row(3, "clips", "jump.mp4", 3, 33);
        row(4, "films", "storm.mp4", 3, 44);
        scan = Files.createTempDirectory("scan").toFile();
        Files.write(new File(scan, "extra.mp4").toPath(), new byte[]{1});
        ScanFolderManager.getInstance().load();
        ScanFolderManager.getInstance().addFolder(scan.getAbsolutePath(), false);
    }

    private static List<String> names(List<BaseFile> files) {
        List<String> names = new ArrayList<>();
        for (BaseFile f : files) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void videoRootListsVideoRowsAndScanFolders() {
        List<String> names = names(BaseFile.createInstance("video://").list());
        assertTrue(names.toString(), names.containsAll(List.of("jump.mp4", "storm.mp4", "extra.mp4")));
        assertFalse(names.toString(), names.contains("beach.jpg"));
    }

    @Test
    public void videoRootInMainWindowLeavesOutOtherScanFiles() throws Exception {
        Files.write(new File(scan, "still.jpg").toPath(), new byte[]{1});
        Files.write(new File(scan, "notes.txt").toPath(), new byte[]{1});
        ScanFolderManager.getInstance().addFolder(new File(dir, "unplugged").getAbsolutePath(), false);
        StartScreen.start("video://");
        List<String> names = names(GalnoNoMainUI.getInstance().getFiles());
        assertTrue(names.toString(), names.containsAll(List.of("jump.mp4", "extra.mp4")));
        assertFalse(names.toString(), names.contains("still.jpg") || names.contains("notes.txt"));
    }

    @Test
    public void mainWindowKeepsPinnedFirstAndATapOpensTheBucket() {
        PinnedStore.getInstance().pin(new File(dir, "pets").getAbsolutePath());
        StartScreen.start("album://local/buckets/fv_top");
        GalnoNoMainUI ui = GalnoNoMainUI.getInstance();
        BaseFile pets = ui.getFiles().get(0);
        assertEquals("pets", pets.getName());
        assertEquals(2, ui.getFiles().size());
        List<View> lists = new ArrayList<>();
        HomeTilesTest.collect(ui.containerManager.getCurrent(), ListView.class, lists);
        ((ListView) lists.get(0)).performItemClick(null, 0, 0);
        assertEquals(pets.getPath(), ui.getCurrentUrl());
        assertEquals(List.of("cat.jpg"), names(ui.getFiles()));
    }

    @Test
    public void musicEntryRenamesToAFreeName() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        row(5, "tunes", "song.mp3", 2, 55);
        Files.write(new File(dir, "tunes/tune.mp3").toPath(), new byte[]{9});
        StartScreen.start("album://audio/buckets/55");
        RenameTask task = new RenameTask(GalnoNoMainUI.getInstance().getFiles().get(0), "tune.mp3", null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        assertTrue(new File(dir, "tunes/tune (2).mp3").exists());
        assertFalse(new File(dir, "tunes/song.mp3").exists());
    }

    @Test
    public void albumsGroupByFolderWithPinnedFirstAndScanFoldersMerged() {
        PinnedStore.getInstance().pin(new File(dir, "pets").getAbsolutePath());
        List<BaseFile> pics = BaseFile.createInstance("album://local/buckets/fv_top").list();
        assertEquals("pets", pics.get(0).getName());
        assertEquals(2, pics.size());
        List<String> others = names(BaseFile.createInstance(pics.get(1).getPath()).list());
        assertTrue(others.toString(), others.containsAll(List.of("trips", scan.getName())));
        assertEquals(List.of("cat.jpg"), names(BaseFile.createInstance(pics.get(0).getPath()).list()));

        FolderSettings.getInstance().pin(new File(dir, "films").getAbsolutePath());
        List<BaseFile> videos = BaseFile.createInstance("album://video/buckets/fv_top").list();
        assertEquals("films", videos.get(0).getName());
        assertEquals(2, videos.size());
        others = names(BaseFile.createInstance(videos.get(1).getPath()).list());
        assertTrue(others.toString(), others.containsAll(List.of("clips", scan.getName())));
        assertEquals(List.of("storm.mp4"), names(BaseFile.createInstance(videos.get(0).getPath()).list()));
    }

    @Test
    public void eachRootSchemeReachesItsClass() {
        assertTrue(BaseFile.createInstance("localsearchall://") instanceof LocalSearchAllFile);
        BaseFile roots = BaseFile.createInstance("storage://");
        assertTrue(roots instanceof StorageRootsFile);
        assertEquals("/", roots.list().get(0).getAbsolutePath());
    }
}
