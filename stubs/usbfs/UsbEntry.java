package usbfs;

/*
 * STAND-IN for a file or folder on a USB OTG mass-storage device (the device's FAT file system,
 * reached over USB). There is no USB device here: each device is a folder under the OtgUtils
 * backing folder, and an entry is a file or folder inside it.
 */

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

public class UsbEntry {

    private File file;
    private String path;
    private final boolean root;
    private FileChannel channel;

    /** path is the entry's usb:// address; root tells a device's top folder. */
    public UsbEntry(File file, String path, boolean root) {
        this.file = file;
        this.path = path;
        this.root = root;
    }

    public String getName() {
        return root ? "" : file.getName();
    }

    public String getPath() {
        return path;
    }

    /** The folder holding this entry, null for a device's top folder. */
    public Object getParent() {
        if (root) {
            return null;
        }
        String parentPath = path.substring(0, path.lastIndexOf('/'));
        return new UsbEntry(file.getParentFile(), parentPath, parentPath.indexOf('/', "usb://".length()) < 0);
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long getLength() {
        return file.length();
    }

    public long lastModified() {
        return file.lastModified();
    }

    private BasicFileAttributes attrs() throws IOException {
        return Files.readAttributes(file.toPath(), BasicFileAttributes.class);
    }

    public long createdAt() {
        try {
            return attrs().creationTime().toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    public long lastAccessed() {
        try {
            return attrs().lastAccessTime().toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    private String childPath(String name) {
        return path.endsWith("/") ? path + name : path + "/" + name;
    }

    public String[] list() throws IOException {
        String[] names = file.list();
        if (names == null) {
            throw new IOException("not a directory: " + path);
        }
        return names;
    }

    public UsbEntry[] listFiles() throws IOException {
        File[] fs = file.listFiles();
        if (fs == null) {
            throw new IOException("not a directory: " + path);
        }
        UsbEntry[] ret = new UsbEntry[fs.length];
        for (int i = 0; i < fs.length; i++) {
            ret[i] = new UsbEntry(fs[i], childPath(fs[i].getName()), false);
        }
        return ret;
    }

    public UsbEntry createFile(String name) throws IOException {
        File f = new File(file, name);
        if (!f.createNewFile()) {
            throw new IOException("cannot create " + name);
        }
        return new UsbEntry(f, childPath(name), false);
    }

    public UsbEntry createDirectory(String name) throws IOException {
        File f = new File(file, name);
        if (!f.mkdir()) {
            throw new IOException("cannot create " + name);
        }
        return new UsbEntry(f, childPath(name), false);
    }

    public void setName(String name) throws IOException {
        File dest = new File(file.getParentFile(), name);
        if (!file.renameTo(dest)) {
            throw new IOException("cannot rename to " + name);
        }
        file = dest;
        path = path.substring(0, path.lastIndexOf('/') + 1) + name;
    }

    public void delete() throws IOException {
        deleteTree(file);
    }

    private static void deleteTree(File f) throws IOException {
        File[] fs = f.listFiles();
        if (fs != null) {
            for (File c : fs) {
                deleteTree(c);
            }
        }
        if (!f.delete()) {
            throw new IOException("cannot delete " + f);
        }
    }

    /** Fills buffer with the bytes from offset on. */
    public void read(long offset, ByteBuffer buffer) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            FileChannel ch = raf.getChannel();
            long pos = offset;
            while (buffer.hasRemaining()) {
                int n = ch.read(buffer, pos);
                if (n < 0) {
                    throw new IOException("read past the end of " + path);
                }
                pos += n;
            }
        }
    }

    /** Writes buffer's bytes at offset. */
    public void write(long offset, ByteBuffer buffer) throws IOException {
        if (channel == null) {
            channel = new RandomAccessFile(file, "rw").getChannel();
        }
        long pos = offset;
        while (buffer.hasRemaining()) {
            pos += channel.write(buffer, pos);
        }
    }

    public void flush() throws IOException {
        if (channel != null) {
            channel.force(false);
        }
    }

    public void close() throws IOException {
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }
}
