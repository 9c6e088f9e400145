/*
 * Treats a byte range [start, end) of a local file as a file of its own for chunked uploads.
 * getUploadSlices builds each slice and calls setRange. getInputStream then opens the file at
 * start and wraps it so reads stop after end - start bytes, and getMd5 hashes that stream once and
 * caches the hex digest.
 */
package com.galnono.android.file.fv.netdisk.baidu;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import app.files.CacheCleaner;
import app.files.FileOptions;
import app.files.StreamUtils;

import app.vfs2.LocalFile;

public class BaiduUploadSlice extends LocalFile {

    private long start;
    private long end;
    /**
     * setRange does not clear this cache, so the range must be set before the first getMd5 call.
     */
    private String md5Cache;

    protected BaiduUploadSlice(String path) {
        super(path);
    }

    public String getMd5() {
        if (md5Cache != null) return md5Cache;

        byte[] chunk = new byte[16 * 1024];
        InputStream inputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            inputStream = getInputStream(null);

            int r;
            while ((r = inputStream.read(chunk, 0, 1024)) != -1) {
                messageDigest.update(chunk, 0, r);
            }
            inputStream.close();
            byte[] digest = messageDigest.digest();
            md5Cache = CacheCleaner.toHexString(digest);
        } catch (Exception e) {
            // On failure the stream is closed, null is returned and nothing is cached, so a later
            // call tries again.
            e.printStackTrace();
            StreamUtils.closeQuietly(inputStream);
            return null;
        }

        return md5Cache;
    }

    public int getSize() {
        // The int cast holds because getSliceLength gives at most 32 MiB.
        return (int) (end - start);
    }

    public void setRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        if (options == null) {
            options = new FileOptions();
        }

        // If the caller passes an options object, its offset key is overwritten with start.
        options.putLong("offset", start);
        InputStream is = super.getInputStream(options);
        return new SliceLimitedInputStream(is, (int) (end - start));
    }

    private static class SliceLimitedInputStream extends InputStream {
        InputStream source;
        int remaining;

        SliceLimitedInputStream(InputStream source, int length) {
            this.source = source;
            remaining = length;
        }

        @Override
        public int read() throws IOException {
            // Once remaining reaches 0, every read reports end of stream even if the file has more
            // bytes.
            if (remaining <= 0) return -1;
            int c = source.read();
            if (c >= 0) {
                remaining--;
            }
            return c;
        }

        @Override
        public void close() throws IOException {
            source.close();
        }

        @Override
        public int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining <= 0) return -1;
            int r = source.read(b, off, len);
            if (r > 0 && r > remaining) {
                r = remaining;
            }
            if (r > 0) {
                remaining -= r;
            }
            return r;
        }
    }
}
