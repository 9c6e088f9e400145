package app.ftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.vfs.FtpFile;
import app.vfs.StorageException;

/**
 * FTP operations for FtpFile on commons-net. A path is "ftp://[user[:password]@]host[:port]/dir/name";
 * without a user the login is anonymous. Each call opens its own connection, and a stream keeps
 * its connection until it is closed.
 */
public class FtpHelper {
    static final int TIMEOUT = 15000;

    /** The parts of an FTP path. */
    static class Target {
        String server, host, user, password, remote;
        int port = 21;

        Target(String path) {
            int s = path.indexOf("://");
            int e = path.indexOf('/', s + 3);
            server = e < 0 ? path : path.substring(0, e);
            remote = e < 0 ? "/" : path.substring(e);
            String auth = server.substring(s + 3);
            int at = auth.lastIndexOf('@');
            if (at >= 0) {
                String ui = auth.substring(0, at);
                auth = auth.substring(at + 1);
                int colon = ui.indexOf(':');
                user = decode(colon < 0 ? ui : ui.substring(0, colon));
                password = colon < 0 ? "" : decode(ui.substring(colon + 1));
            }
            int colon = auth.lastIndexOf(':');
            if (colon > 0 && auth.indexOf(']') < colon) {
                port = Integer.parseInt(auth.substring(colon + 1));
                auth = auth.substring(0, colon);
            }
            host = auth;
        }

        String child(String name) {
            return server + (remote.endsWith("/") ? remote : remote + "/") + name;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A logged-in client in binary passive mode; throws with the server's reply on failure. */
    static FTPClient connect(Target t) throws IOException {
        FTPClient c = new FTPClient();
        c.setControlEncoding("UTF-8");
        c.setConnectTimeout(TIMEOUT);
        c.setDefaultTimeout(TIMEOUT);
        c.connect(t.host, t.port);
        try {
            if (!FTPReply.isPositiveCompletion(c.getReplyCode())) {
                throw new IOException(c.getReplyString().trim());
            }
            c.setSoTimeout(TIMEOUT);
            String user = t.user == null ? "anonymous" : t.user;
            String pw = t.user == null ? "anonymous@" : t.password;
            if (!c.login(user, pw)) {
                throw new IOException(c.getReplyString().trim());
            }
            c.enterLocalPassiveMode();
            c.setFileType(FTP.BINARY_FILE_TYPE);
            return c;
        } catch (IOException e) {
            close(c);
            throw e;
        }
    }

    static void close(FTPClient c) {
        try {
            if (c.isConnected()) {
                c.logout();
            }
        } catch (IOException ignored) {
        }
        try {
            c.disconnect();
        } catch (IOException ignored) {
        }
    }

    private static FtpFile toFile(Target parent, FTPFile f) {
        long time = f.getTimestamp() == null ? 0 : f.getTimestamp().getTimeInMillis();
        return new FtpFile(parent.child(f.getName()), f.getName(), f.isDirectory(), f.isSymbolicLink(),
                f.getLink(), time, f.getSize() < 0 ? 0 : f.getSize());
    }

    /** The folder's entries; a failed connection or login throws a StorageException with the reason. */
    public static List<FtpFile> listFiles(String path) throws StorageException {
        Target t = new Target(path);
        FTPClient c = null;
        try {
            c = connect(t);
            FTPFile[] files = c.listFiles(t.remote);
            if (!FTPReply.isPositivePreliminary(c.getReplyCode()) && !FTPReply.isPositiveCompletion(c.getReplyCode())) {
                throw new StorageException(c.getReplyString().trim());
            }
            List<FtpFile> list = new ArrayList<>();
            for (FTPFile f : files) {
                if (f == null || ".".equals(f.getName()) || "..".equals(f.getName())) {
                    continue;
                }
                list.add(toFile(t, f));
            }
            return list;
        } catch (IOException e) {
            throw new StorageException(e.getMessage());
        } finally {
            if (c != null) close(c);
        }
    }

    /** The entry at the path, or null when it does not exist or the server cannot be reached. */
    public static FtpFile getFile(String path) {
        Target t = new Target(path);
        FTPClient c = null;
        try {
            c = connect(t);
            FTPFile f = c.mlistFile(t.remote);
            String name = t.remote.replaceAll("/+$", "");
            String parent = name.substring(0, name.lastIndexOf('/') + 1);
            name = name.substring(name.lastIndexOf('/') + 1);
            if (f == null && !name.isEmpty()) {
                // a server without MLST (vsftpd): the entry of that name in its folder's listing
                for (FTPFile e : c.listFiles(parent)) {
                    if (e != null && name.equals(e.getName())) f = e;
                }
            }
            if (f == null) {
                return null;
            }
            long time = f.getTimestamp() == null ? 0 : f.getTimestamp().getTimeInMillis();
            return new FtpFile(path, name, f.isDirectory(), f.isSymbolicLink(), f.getLink(), time,
                    f.getSize() < 0 ? 0 : f.getSize());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) close(c);
        }
    }

    private interface FtpCall {
        boolean run(FTPClient c, Target t) throws IOException;
    }

    /** Connects to the path's server, runs one call on it and closes; false when it fails. */
    private static boolean call(String path, FtpCall call) {
        Target t = new Target(path);
        FTPClient c = null;
        try {
            c = connect(t);
            return call.run(c, t);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) close(c);
        }
    }

    /** Makes a folder, or an empty file when dir is false. */
    public static boolean create(String path, boolean dir) {
        return call(path, (c, t) -> dir ? c.makeDirectory(t.remote)
                : c.storeFile(t.remote, new ByteArrayInputStream(new byte[0])));
    }

    public static boolean deleteFile(String path) {
        return call(path, (c, t) -> c.deleteFile(t.remote));
    }

    /** Removes an empty folder; FtpFile.delete empties it first. */
    public static boolean deleteDir(String path) {
        return call(path, (c, t) -> c.removeDirectory(t.remote));
    }

    /** newPath is a full path on the same server. */
    public static boolean rename(String path, String newPath) {
        return call(path, (c, t) -> c.rename(t.remote, new Target(newPath).remote));
    }

    /** Sets the time through MFMT; servers without it keep their own time. */
    public static void setLastModified(String path, long lastModified) {
        Target t = new Target(path);
        FTPClient c = null;
        try {
            c = connect(t);
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            c.setModificationTime(t.remote, f.format(new Date(lastModified)));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (c != null) close(c);
        }
    }

    /** Reads from byte offset on (REST); null when the file cannot be opened. */
    public static InputStream openInputStream(String path, long offset) {
        Target t = new Target(path);
        FTPClient c = null;
        try {
            c = connect(t);
            if (offset > 0) {
                c.setRestartOffset(offset);
            }
            InputStream in = c.retrieveFileStream(t.remote);
            if (in == null) {
                close(c);
                return null;
            }
            final FTPClient client = c;
            return new FilterInputStream(in) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                        client.completePendingCommand();
                    } finally {
                        FtpHelper.close(client);
                    }
                }
            };
        } catch (IOException e) {
            e.printStackTrace();
            if (c != null) close(c);
            return null;
        }
    }

    /**
     * Writes from byte offset on: 0 replaces the file, a larger offset keeps the bytes before it
     * (REST then STOR), so an upload can resume. Null when the file cannot be opened.
     */
    public static OutputStream openOutputStream(String path, long offset) {
        Target t = new Target(path);
        FTPClient c = null;
        try {
            c = connect(t);
            if (offset > 0) {
                c.setRestartOffset(offset);
            }
            OutputStream out = c.storeFileStream(t.remote);
            if (out == null) {
                close(c);
                return null;
            }
            final FTPClient client = c;
            return new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                        if (!client.completePendingCommand()) {
                            throw new IOException(client.getReplyString().trim());
                        }
                    } finally {
                        FtpHelper.close(client);
                    }
                }
            };
        } catch (IOException e) {
            e.printStackTrace();
            if (c != null) close(c);
            return null;
        }
    }
}
