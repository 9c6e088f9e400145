package com.galnono.android.utils;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.apache.commons.compress.PasswordRequiredException;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's native helpers, written in Java here: archives (zip, 7z, tar, tar.gz/tgz, tar.bz2,
 * tar.xz) opened by an int handle, listed, extracted and created, with commons-compress (zip
 * entries under a password with zip4j); and the helpers that hide strings and keys, which are NOT
 * decoded here (see e, j).
 *
 * Results: >= 0 success; -1 failure (missing file, unreadable or unsupported archive); -2 a
 * password is needed; -3 the password is wrong; -4 cancelled by the progress callback.
 */
public abstract class NativeUtils {

    public interface CompressProgress {
        /** Returns non-zero to cancel. */
        int update(long completed, long total);
    }

    public interface ExtractProgress {
        /** Returns non-zero to cancel. */
        int update(long completed, long total);
    }

    public interface ProgressCallback {
        /** Returns non-zero to cancel. */
        int onProgress(long finished, long total);
    }

    public interface EntryVisitor {
        void onEntry(String name, boolean isDir, long time, long size);
    }

    public interface CompressEntryCallback {
        void onEntry(String name, boolean directory, long size, long lastModifiedTime);
    }

    private static final int ERR = -1, NEED_PASSWORD = -2, WRONG_PASSWORD = -3, CANCELLED = -4;

    private static final String[] TYPES = {"zip", "jar", "apk", "7z", "tar", "tgz", "tar.gz", "tar.bz2", "tar.xz"};

    /** One entry: its name (no leading or trailing '/'), folder flag, size, time, encryption. */
    private static class Entry {
        String name;
        boolean dir;
        long size;
        long time;
        boolean encrypted;
    }

    private static class Archive {
        String path;
        String password;
        String encoding;
        /** Entries by name, implicit folders included, in archive order. */
        LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>();
    }

    private static final Map<Integer, Archive> archives = new HashMap<Integer, Archive>();
    private static int nextHandle = 1;

    private static String typeOf(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".7z")) {
            return "7z";
        } else if (p.endsWith(".tar")) {
            return "tar";
        } else if (p.endsWith(".tar.gz") || p.endsWith(".tgz")) {
            return "tgz";
        } else if (p.endsWith(".tar.bz2") || p.endsWith(".tbz2")) {
            return "tbz2";
        } else if (p.endsWith(".tar.xz") || p.endsWith(".txz")) {
            return "txz";
        }
        return "zip";
    }

    private static Charset charset(String encoding) {
        try {
            return encoding == null || encoding.length() == 0 ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static String cleanName(String name) {
        String n = name.replace('\\', '/');
        while (n.startsWith("/")) {
            n = n.substring(1);
        }
        while (n.endsWith("/")) {
            n = n.substring(0, n.length() - 1);
        }
        return n;
    }

    private static void addEntry(Archive a, String rawName, boolean dir, long size, long time, boolean encrypted) {
        String name = cleanName(rawName);
        if (name.length() == 0) {
            return;
        }
        // the folders above an entry exist even when the archive lists no entry for them
        int slash = name.indexOf('/');
        while (slash > 0) {
            String parent = name.substring(0, slash);
            if (!a.entries.containsKey(parent)) {
                Entry p = new Entry();
                p.name = parent;
                p.dir = true;
                a.entries.put(parent, p);
            }
            slash = name.indexOf('/', slash + 1);
        }
        Entry e = new Entry();
        e.name = name;
        e.dir = dir;
        e.size = size < 0 ? 0 : size;
        e.time = time;
        e.encrypted = encrypted;
        a.entries.put(name, e);
    }

    private static ZipFile openZip(Archive a) throws IOException {
        return ZipFile.builder().setFile(a.path).setCharset(charset(a.encoding)).get();
    }

    private static SevenZFile open7z(Archive a) throws IOException {
        SevenZFile.Builder b = SevenZFile.builder().setFile(new File(a.path));
        if (a.password != null && a.password.length() > 0) {
            b.setPassword(a.password.toCharArray());
        }
        return b.get();
    }

    private static ArchiveInputStream<?> openTar(Archive a) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(a.path));
        String type = typeOf(a.path);
        try {
            if (type.equals("tgz")) {
                in = new GzipCompressorInputStream(in);
            } else if (type.equals("tbz2")) {
                in = new BZip2CompressorInputStream(in);
            } else if (type.equals("txz")) {
                in = new XZCompressorInputStream(in);
            }
        } catch (IOException e) {
            in.close();
            throw e;
        }
        return new TarArchiveInputStream(in, charset(a.encoding).name());
    }

    /** Reads the entry list of a; throws when the archive can't be read. */
    private static void readEntries(Archive a) throws IOException {
        a.entries.clear();
        String type = typeOf(a.path);
        if (type.equals("zip")) {
            try (ZipFile zf = openZip(a)) {
                for (ZipArchiveEntry ze : java.util.Collections.list(zf.getEntriesInPhysicalOrder())) {
                    addEntry(a, ze.getName(), ze.isDirectory(), ze.getSize(), ze.getTime(),
                            ze.getGeneralPurposeBit().usesEncryption());
                }
            }
        } else if (type.equals("7z")) {
            try (SevenZFile sz = open7z(a)) {
                for (SevenZArchiveEntry se : sz.getEntries()) {
                    addEntry(a, se.getName(), se.isDirectory(), se.getSize(),
                            se.getHasLastModifiedDate() ? se.getLastModifiedDate().getTime() : 0, false);
                }
            }
        } else {
            try (ArchiveInputStream<?> in = openTar(a)) {
                ArchiveEntry te;
                while ((te = in.getNextEntry()) != null) {
                    addEntry(a, te.getName(), te.isDirectory(), te.getSize(), te.getLastModifiedDate().getTime(), false);
                }
            }
        }
    }

    private static Archive get(int handle) {
        synchronized (archives) {
            return archives.get(handle);
        }
    }

    // ---- archives ----

    /** The loaded archive library's version; negative would mean none is loaded. */
    public static int getCompressLibVersion() {
        return 1;
    }

    /** The archive extensions that can be opened and created. */
    public static String[] getSupportedTypes() {
        return TYPES.clone();
    }

    /** A 7z archive whose entry list is encrypted: it can't even be listed without a password. */
    private static boolean headerNeedsPassword(Archive a) {
        if (!typeOf(a.path).equals("7z") || a.password == null || a.password.length() == 0) {
            return false;
        }
        try {
            SevenZFile.builder().setFile(new File(a.path)).get().close();
            return false;
        } catch (PasswordRequiredException e) {
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Opens the archive at path; returns its handle, or a negative result. */
    public static int openCompressFile(String path, String password, String encoding) {
        if (path == null || !new File(path).isFile()) {
            return ERR;
        }
        Archive a = new Archive();
        a.path = path;
        a.password = password;
        a.encoding = encoding;
        try {
            readEntries(a);
        } catch (PasswordRequiredException e) {
            return NEED_PASSWORD;
        } catch (IOException | RuntimeException e) {
            return headerNeedsPassword(a) ? WRONG_PASSWORD : ERR;
        }
        synchronized (archives) {
            int h = nextHandle++;
            archives.put(h, a);
            return h;
        }
    }

    public static void closeCompressFile(int handle) {
        synchronized (archives) {
            archives.remove(handle);
        }
    }

    /** The total unpacked size of all entries. */
    public static long getCompressFileSize(int handle) {
        Archive a = get(handle);
        if (a == null) {
            return 0;
        }
        long total = 0;
        for (Entry e : a.entries.values()) {
            total += e.size;
        }
        return total;
    }

    /** 1 when an entry is encrypted, else 0. */
    public static int compressFileEncrypted(int handle) {
        Archive a = get(handle);
        if (a == null) {
            return 0;
        }
        for (Entry e : a.entries.values()) {
            if (e.encrypted) {
                return 1;
            }
        }
        return 0;
    }

    /** Reads the entry names again in the given encoding. */
    public static void setCompressFileEncoding(int handle, String encoding) {
        Archive a = get(handle);
        if (a == null) {
            return;
        }
        a.encoding = encoding;
        try {
            readEntries(a);
        } catch (IOException e) {
        }
    }

    public static void setPassword(int handle, String password) {
        Archive a = get(handle);
        if (a != null) {
            a.password = password;
        }
    }

    /** The entries directly inside folder dir ("" or null for the top), by their own names. */
    public static void listCompressFileEntries(int handle, String dir, CompressEntryCallback callback) {
        Archive a = get(handle);
        if (a == null) {
            return;
        }
        String prefix = dir == null ? "" : cleanName(dir);
        if (prefix.length() > 0) {
            prefix += "/";
        }
        for (Entry e : new ArrayList<Entry>(a.entries.values())) {
            if (e.name.startsWith(prefix) && e.name.indexOf('/', prefix.length()) < 0 && e.name.length() > prefix.length()) {
                callback.onEntry(e.name.substring(prefix.length()), e.dir, e.size, e.time);
            }
        }
    }

    /** Every entry under dir (all when dir is null), by its full name. */
    public static void listEntries(int handle, String dir, EntryVisitor visitor) {
        Archive a = get(handle);
        if (a == null) {
            return;
        }
        String prefix = dir == null || cleanName(dir).length() == 0 ? "" : cleanName(dir) + "/";
        for (Entry e : new ArrayList<Entry>(a.entries.values())) {
            if (e.name.startsWith(prefix)) {
                visitor.onEntry(e.name, e.dir, e.time, e.size);
            }
        }
    }

    public static int extractFiles(int handle, String destDir, List<String> names, final ProgressCallback callback) {
        return extract(handle, destDir, names, new ExtractProgress() {
            @Override
            public int update(long completed, long total) {
                return callback == null ? 0 : callback.onProgress(completed, total);
            }
        });
    }

    /**
     * Extracts the named entries (a folder with everything inside it; all when names is null or
     * empty) into destDir, keeping their paths. Returns the number of files written, or a
     * negative result.
     */
    public static int extract(int handle, String destDir, List names, ExtractProgress progress) {
        Archive a = get(handle);
        if (a == null || destDir == null) {
            return ERR;
        }
        List<String> wanted = new ArrayList<String>();
        if (names != null) {
            for (Object n : names) {
                wanted.add(cleanName(String.valueOf(n)));
            }
        }
        long total = 0;
        boolean encrypted = false;
        for (Entry e : a.entries.values()) {
            if (selected(e.name, wanted)) {
                total += e.size;
                encrypted |= e.encrypted;
            }
        }
        if (encrypted && (a.password == null || a.password.length() == 0)) {
            return NEED_PASSWORD;
        }
        File dest = new File(destDir);
        dest.mkdirs();
        String type = typeOf(a.path);
        Extractor x;
        try {
            x = new Extractor(dest, total, progress);
            if (type.equals("zip") && encrypted) {
                // password-protected entries (ZipCrypto or AES) are read with zip4j
                try (net.lingala.zip4j.ZipFile zf = new net.lingala.zip4j.ZipFile(a.path, a.password.toCharArray())) {
                    zf.setCharset(charset(a.encoding));
                    for (FileHeader fh : zf.getFileHeaders()) {
                        String name = cleanName(fh.getFileName());
                        if (!selected(name, wanted)) {
                            continue;
                        }
                        try (InputStream in = fh.isDirectory() ? null : zf.getInputStream(fh)) {
                            if (!x.write(name, fh.isDirectory(), in, fh.getLastModifiedTimeEpoch())) {
                                return CANCELLED;
                            }
                        }
                    }
                }
            } else if (type.equals("zip")) {
                try (ZipFile zf = openZip(a)) {
                    for (ZipArchiveEntry ze : java.util.Collections.list(zf.getEntriesInPhysicalOrder())) {
                        String name = cleanName(ze.getName());
                        if (selected(name, wanted) && !x.write(name, ze.isDirectory(), zf.getInputStream(ze), ze.getTime())) {
                            return CANCELLED;
                        }
                    }
                }
            } else if (type.equals("7z")) {
                try (SevenZFile sz = open7z(a)) {
                    SevenZArchiveEntry se;
                    while ((se = sz.getNextEntry()) != null) {
                        String name = cleanName(se.getName());
                        long time = se.getHasLastModifiedDate() ? se.getLastModifiedDate().getTime() : 0;
                        if (selected(name, wanted) && !x.write(name, se.isDirectory(), se.isDirectory() ? null : sz.getInputStream(se), time)) {
                            return CANCELLED;
                        }
                    }
                }
            } else {
                try (ArchiveInputStream<?> in = openTar(a)) {
                    ArchiveEntry te;
                    while ((te = in.getNextEntry()) != null) {
                        String name = cleanName(te.getName());
                        if (selected(name, wanted) && !x.write(name, te.isDirectory(), in, te.getLastModifiedDate().getTime())) {
                            return CANCELLED;
                        }
                    }
                }
            }
        } catch (PasswordRequiredException e) {
            return NEED_PASSWORD;
        } catch (ZipException e) {
            return e.getType() == ZipException.Type.WRONG_PASSWORD || e.getType() == ZipException.Type.CHECKSUM_MISMATCH
                    ? WRONG_PASSWORD : ERR;
        } catch (IOException e) {
            if ((type.equals("7z") || encrypted) && a.password != null) {
                return WRONG_PASSWORD;
            }
            return ERR;
        }
        return x.files;
    }

    private static boolean selected(String name, List<String> wanted) {
        if (wanted.isEmpty()) {
            return true;
        }
        for (String w : wanted) {
            if (name.equals(w) || name.startsWith(w + "/")) {
                return true;
            }
        }
        return false;
    }

    /** Writes entries below dest, refusing names that lead outside it. */
    private static class Extractor {
        final File dest;
        final String destPath;
        final long total;
        final ExtractProgress progress;
        long done;
        int files;
        final byte[] buf = new byte[64 * 1024];

        Extractor(File dest, long total, ExtractProgress progress) throws IOException {
            this.dest = dest;
            this.destPath = dest.getCanonicalPath() + File.separator;
            this.total = total;
            this.progress = progress;
        }

        /** Returns false when the progress callback cancels. */
        boolean write(String name, boolean dir, InputStream in, long time) throws IOException {
            if (name.length() == 0) {
                return true;
            }
            File f = new File(dest, name);
            if (!f.getCanonicalPath().startsWith(destPath)) {
                throw new IOException("entry outside the target folder: " + name);
            }
            if (dir) {
                f.mkdirs();
                return true;
            }
            f.getParentFile().mkdirs();
            // a file cut short (wrong password, cancel) is removed
            boolean complete = false;
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(f))) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (progress != null && progress.update(done, total) != 0) {
                        return false;
                    }
                }
                complete = true;
            } finally {
                if (!complete) {
                    f.delete();
                }
            }
            if (time > 0) {
                f.setLastModified(time);
            }
            files++;
            return true;
        }
    }

    /**
     * Creates the archive archivePath (its type from its extension) from the entries of
     * sourceDir named in entries (paths relative to sourceDir; all of it when entries is null or
     * empty), folders with their contents. Returns the number of files written, or a negative
     * result.
     */
    public static int compress(String sourceDir, String archivePath, List entries, CompressProgress progress) {
        File src = new File(sourceDir);
        List<String> names = new ArrayList<String>();
        if (entries == null || entries.isEmpty()) {
            String[] children = src.list();
            if (children == null) {
                return ERR;
            }
            for (String c : children) {
                names.add(c);
            }
        } else {
            for (Object e : entries) {
                names.add(cleanName(String.valueOf(e)));
            }
        }
        // the files and folders to write, each under its relative name
        LinkedHashMap<String, File> items = new LinkedHashMap<String, File>();
        long total = 0;
        for (String n : names) {
            total += collect(new File(src, n), n, items);
        }
        File target = new File(archivePath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        long[] done = {0};
        int files = 0;
        String type = typeOf(archivePath);
        try {
            if (type.equals("7z")) {
                try (SevenZOutputFile out = new SevenZOutputFile(target)) {
                    for (Map.Entry<String, File> it : items.entrySet()) {
                        SevenZArchiveEntry e = out.createArchiveEntry(it.getValue(), it.getKey());
                        out.putArchiveEntry(e);
                        if (it.getValue().isFile()) {
                            if (!copy(it.getValue(), out::write, done, total, progress)) {
                                out.closeArchiveEntry();
                                target.delete();
                                return CANCELLED;
                            }
                            files++;
                        }
                        out.closeArchiveEntry();
                    }
                }
            } else if (type.equals("zip")) {
                try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(target)) {
                    out.setEncoding("UTF-8");
                    files = writeEntries(out, items, done, total, progress);
                }
            } else if (type.equals("tar") || type.equals("tgz")) {
                OutputStream os = new BufferedOutputStream(new FileOutputStream(target));
                if (type.equals("tgz")) {
                    os = new GzipCompressorOutputStream(os);
                }
                try (TarArchiveOutputStream out = new TarArchiveOutputStream(os, "UTF-8")) {
                    out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
                    out.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
                    files = writeEntries(out, items, done, total, progress);
                }
            } else {
                return ERR;
            }
        } catch (IOException e) {
            target.delete();
            return ERR;
        }
        if (files == CANCELLED) {
            target.delete();
        }
        return files;
    }

    /** Writes each item into out: the number of files written, or CANCELLED when progress stopped it. */
    private static <E extends ArchiveEntry> int writeEntries(ArchiveOutputStream<E> out, Map<String, File> items,
                                                             long[] done, long total, CompressProgress progress) throws IOException {
        int files = 0;
        for (Map.Entry<String, File> it : items.entrySet()) {
            out.putArchiveEntry(out.createArchiveEntry(it.getValue(), it.getKey()));
            if (it.getValue().isFile()) {
                if (!copy(it.getValue(), out::write, done, total, progress)) {
                    out.closeArchiveEntry();
                    return CANCELLED;
                }
                files++;
            }
            out.closeArchiveEntry();
        }
        return files;
    }

    private static long collect(File f, String name, LinkedHashMap<String, File> items) {
        if (!f.exists()) {
            return 0;
        }
        items.put(f.isDirectory() ? name + "/" : name, f);
        if (!f.isDirectory()) {
            return f.length();
        }
        long size = 0;
        String[] children = f.list();
        if (children != null) {
            for (String c : children) {
                size += collect(new File(f, c), name + "/" + c, items);
            }
        }
        return size;
    }

    private interface Sink {
        void write(byte[] b, int off, int len) throws IOException;
    }

    private static boolean copy(File f, Sink out, long[] done, long total, CompressProgress progress) throws IOException {
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(f)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done[0] += n;
                if (progress != null && progress.update(done[0], total) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- file facts ----

    /** "permissions uid gid" of a local file, e.g. "rwxr-x--- 10123 10123"; null if unreadable. */
    public static String k(String path) {
        try {
            Path p = Paths.get(path);
            String perms = PosixFilePermissions.toString(Files.getPosixFilePermissions(p, LinkOption.NOFOLLOW_LINKS));
            Object uid = Files.getAttribute(p, "unix:uid", LinkOption.NOFOLLOW_LINKS);
            Object gid = Files.getAttribute(p, "unix:gid", LinkOption.NOFOLLOW_LINKS);
            return perms + " " + uid + " " + gid;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- hidden strings and keys: not decoded ----

    /**
     * Encodes a request body for the app's server. The encoding is hidden in the native library
     * and not rebuilt here: the body goes as its plain UTF-8 bytes.
     */
    public static byte[] e(String body) {
        return body.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The OCR service key hidden in the native library, not decoded here: the key comes from the
     * setting "fvfile.ocrKey" (a system property), empty when unset.
     */
    public static String j() {
        return System.getProperty("fvfile.ocrKey", "");
    }
}
