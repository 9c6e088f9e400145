package app.vfs2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** Reads a file from a byte offset on; the file is opened at the first read. */
public class LocalFileInputStream extends InputStream {

    private final File file;
    private final long offset;
    private RandomAccessFile raf;

    public LocalFileInputStream(File file, long offset) {
        this.file = file;
        this.offset = offset;
    }

    private RandomAccessFile open() throws IOException {
        if (raf == null) {
            raf = new RandomAccessFile(file, "r");
            if (offset > 0) {
                raf.seek(offset);
            }
        }
        return raf;
    }

    @Override
    public int read() throws IOException {
        return open().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return open().read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        RandomAccessFile r = open();
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, r.length() - r.getFilePointer()));
    }

    @Override
    public void close() throws IOException {
        if (raf != null) {
            raf.close();
        }
    }
}
