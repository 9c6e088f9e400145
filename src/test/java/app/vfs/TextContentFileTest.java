package app.vfs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class TextContentFileTest {

    /** A text wrapped as a file opens to that text, and its size is the size of what it streams. */
    @Test
    public void opensToItsTextWithItsByteSize() throws Exception {
        String text = "Café, 東京\n";
        BaseFile file = new TextContentFile(text, "/notes/today.txt");
        byte[] bytes;
        try (InputStream in = file.getInputStream(null)) {
            bytes = in.readAllBytes();
        }
        assertEquals(text, new String(bytes));
        assertEquals(bytes.length, file.length());
        assertEquals("/notes/today.txt", file.getName());
        assertFalse(file.isDir());
        assertNull(file.list(null, null));
    }
}
