package app.vfs2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads a file from a byte offset on. */
public class LocalFileInputStream extends FileInputStream {

    public LocalFileInputStream(File file, long offset) throws IOException {
        super(file);
        if (offset > 0) {
            getChannel().position(offset);
        }
    }
}
