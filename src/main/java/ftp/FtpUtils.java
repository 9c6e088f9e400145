package ftp;

import app.ftp.FtpServer;

/**
 * FTP path helpers.
 */
public class FtpUtils {
    /** True for sftp:// paths and for paths of a server saved as SFTP. */
    public static boolean isSftp(String path) {
        return FtpServer.isSftp(path);
    }
}
