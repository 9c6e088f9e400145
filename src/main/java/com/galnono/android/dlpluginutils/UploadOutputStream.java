package com.galnono.android.dlpluginutils;

import java.io.IOException;
import java.io.OutputStream;

import app.vfs.StorageIoException;

/**
 * The write end of an upload pipe, returned by a net-disk file's getOutputStream. The caller's
 * bytes go to the connected FastPipedInputStream, which the upload task reads. close() waits for
 * the task and fails unless the task reported success; an error the task set is thrown from
 * write() and close().
 */
public class UploadOutputStream extends OutputStream {
    private FastPipedInputStream sink;
    private Thread task;
    private volatile boolean result = false;
    private volatile StorageIoException error;
    private boolean closed = false;

    public UploadOutputStream() {
    }

    void connect(FastPipedInputStream in) {
        sink = in;
    }

    public void setTask(Thread task, FastPipedInputStream in) {
        this.task = task;
        this.sink = in;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setErrorException(StorageIoException e) {
        this.error = e;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (error != null) {
            throw error;
        }
        try {
            sink.receive(b, off, len);
        } catch (IOException e) {
            throw error != null ? error : e;
        }
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        sink.writerClosed();
        if (task != null) {
            try {
                task.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new java.io.InterruptedIOException();
            }
        }
        if (error != null) {
            throw error;
        }
        if (!result) {
            throw new IOException("upload failed");
        }
    }
}
