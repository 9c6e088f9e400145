package app.smb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;

import app.vfs.SmbFile;
import app.vfs.StorageException;

/**
 * SMB operations for SmbFile on jcifs (SMB1/NT1). A path is
 * "smb://[user[:password]@]host[:port]/share/dir/name"; the server root lists its disk shares.
 */
public class SmbHelper {
    static {
        // NTLMv2, as current servers demand, and host names through DNS only
        jcifs.Config.setProperty("jcifs.smb.lmCompatibility", "3");
        jcifs.Config.setProperty("jcifs.resolveOrder", "DNS");
        jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "15000");
        jcifs.Config.setProperty("jcifs.smb.client.soTimeout", "20000");
    }

    private static jcifs.smb.SmbFile file(String path) throws IOException {
        return new jcifs.smb.SmbFile(path);
    }

    private static jcifs.smb.SmbFile dir(String path) throws IOException {
        return new jcifs.smb.SmbFile(path.endsWith("/") ? path : path + "/");
    }

    private static String trim(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** A folder's entries, or the shares at a server root; failures throw with the server's reason. */
    public static List<SmbFile> listFile(String path) throws StorageException {
        try {
            jcifs.smb.SmbFile d = dir(path);
            String base = path.endsWith("/") ? path : path + "/";
            List<SmbFile> list = new ArrayList<>();
            for (jcifs.smb.SmbFile f : d.listFiles()) {
                String name = f.getName();
                boolean isDir = name.endsWith("/");
                if (isDir) {
                    name = name.substring(0, name.length() - 1);
                }
                if (f.getType() == jcifs.smb.SmbFile.TYPE_SHARE && name.endsWith("$")) {
                    continue;
                }
                if (f.getType() != jcifs.smb.SmbFile.TYPE_FILESYSTEM && f.getType() != jcifs.smb.SmbFile.TYPE_SHARE) {
                    continue;
                }
                boolean share = f.getType() == jcifs.smb.SmbFile.TYPE_SHARE;
                list.add(new SmbFile(base + name, name, isDir, share ? 0 : f.lastModified(), isDir ? 0 : f.length()));
            }
            return list;
        } catch (IOException e) {
            throw new StorageException(e.getMessage());
        }
    }

    /** The entry at the path, or null when it does not exist or cannot be reached. */
    public static SmbFile getFileInfo(String path) {
        try {
            jcifs.smb.SmbFile f = file(trim(path));
            if (!f.exists()) {
                return null;
            }
            boolean isDir = f.isDirectory();
            String name = f.getName();
            if (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            return new SmbFile(path, name, isDir, f.lastModified(), isDir ? 0 : f.length());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Makes a folder (with its missing parents), or a new empty file. */
    public static boolean createFile(String path, boolean isDir) {
        try {
            if (isDir) {
                jcifs.smb.SmbFile d = dir(path);
                if (d.exists()) {
                    return false;
                }
                d.mkdirs();
            } else {
                file(trim(path)).createNewFile();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        try {
            file(trim(path)).delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteFolder(String path) {
        try {
            dir(path).delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** newPath is a full path on the same server. */
    public static boolean renameFile(String path, String newPath) {
        try {
            file(trim(path)).renameTo(file(trim(newPath)));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setModifyTime(String path, long time) {
        try {
            file(trim(path)).setLastModified(time);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads from byte offset on; null when the file cannot be opened. */
    public static InputStream getInputStream(String path, long offset) {
        try {
            SmbFileInputStream in = new SmbFileInputStream(file(trim(path)));
            if (offset > 0) {
                in.skip(offset);
            }
            return in;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes from byte offset on: 0 replaces the file, a larger offset keeps the bytes before it so
     * an upload can resume. Null when the file cannot be opened.
     */
    public static OutputStream getOutputStream(String path, long offset) {
        try {
            if (offset <= 0) {
                return new SmbFileOutputStream(file(trim(path)));
            }
            final SmbRandomAccessFile raf = new SmbRandomAccessFile(file(trim(path)), "rw");
            raf.setLength(offset);
            raf.seek(offset);
            return new OutputStream() {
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
            };
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
