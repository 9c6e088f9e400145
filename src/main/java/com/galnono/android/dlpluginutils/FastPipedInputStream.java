package com.galnono.android.dlpluginutils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The read end of an upload pipe: what is written to the connected UploadOutputStream is read
 * here by the upload thread, through a ring buffer of 1 MiB.
 */
public class FastPipedInputStream extends InputStream {
    private final byte[] buffer = new byte[1024 * 1024];
    private int readPos = 0;
    private int count = 0;
    private boolean writerClosed = false;
    private boolean closed = false;
    private UploadOutputStream source;

    public FastPipedInputStream() {
    }

    public void connect(UploadOutputStream out) throws IOException {
        if (source != null) {
            throw new IOException("already connected");
        }
        source = out;
        out.connect(this);
    }

    /** Called by the writer: blocks while the buffer is full; fails once the reader has closed. */
    synchronized void receive(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            while (count == buffer.length && !closed) {
                waitQuietly();
            }
            if (closed) {
                throw new IOException("pipe closed by the reader");
            }
            int writePos = (readPos + count) % buffer.length;
            int n = Math.min(len, Math.min(buffer.length - count, buffer.length - writePos));
            System.arraycopy(b, off, buffer, writePos, n);
            count += n;
            off += n;
            len -= n;
            notifyAll();
        }
    }

    synchronized void writerClosed() {
        writerClosed = true;
        notifyAll();
    }

    private void waitQuietly() throws IOException {
        try {
            wait(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new java.io.InterruptedIOException();
        }
    }

    @Override
    public synchronized int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        while (count == 0 && !writerClosed && !closed) {
            waitQuietly();
        }
        if (closed) {
            throw new IOException("pipe closed");
        }
        if (count == 0) {
            return -1;
        }
        int n = Math.min(len, Math.min(count, buffer.length - readPos));
        System.arraycopy(buffer, readPos, b, off, n);
        readPos = (readPos + n) % buffer.length;
        count -= n;
        notifyAll();
        return n;
    }

    @Override
    public synchronized int available() {
        return count;
    }

    @Override
    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}
