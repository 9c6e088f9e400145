package app.vfs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bookmarkdb.BookmarkDatabase;
import bookmarks.BookmarkRepository;

/** bookmark:// after bookmarks and a group are added. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkFileTest {

    @Test
    public void listsAddedBookmarksAndGroupsThenDeletes() {
        BookmarkRecord group = new BookmarkRecord("work");
        BookmarkRepository.getInstance().addGroup(group);
        BookmarkFile top = new BookmarkFile("folder", "Temp", "/tmp");
        BookmarkDatabase.getInstance().add(top, 0);
        BookmarkFile inGroup = new BookmarkFile("web", "Site", "http://127.0.0.1/page");
        BookmarkDatabase.getInstance().add(inGroup, group.id);

        // the top level shows the bookmarks of the top and of its groups
        List<BaseFile> root = BaseFile.createInstance("bookmark://").list();
        assertEquals(2, root.size());

        BaseFile groupFile = BaseFile.createInstance("bookmark://work");
        assertEquals("work", groupFile.getName());
        List<BaseFile> inside = groupFile.list();
        assertEquals(1, inside.size());
        assertEquals("Site", inside.get(0).getName());

        assertTrue(inside.get(0).delete(null));
        assertEquals(0, BaseFile.createInstance("bookmark://work").list().size());
    }
}
