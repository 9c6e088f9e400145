package app.vfs2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/** Writes a file from a byte offset on, keeping what is before it (resumed transfers). */
public class OffsetFileOutputStream extends OutputStream {

    private final RandomAccessFile raf;

    public OffsetFileOutputStream(File file, long offset) throws IOException {
        raf = new RandomAccessFile(file, "rw");
        raf.setLength(offset);
        raf.seek(offset);
    }

    @Override
    public void write(int b) throws IOException {
        raf.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        raf.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        raf.close();
    }
}
