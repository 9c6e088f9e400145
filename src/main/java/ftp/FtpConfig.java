package ftp;

import java.util.List;

import app.ftp.FtpServer;
import app.network.SavedServers;

/**
 * The saved FTP/SFTP server of a path, as the home tile shows it: its display name and user.
 * The servers themselves are kept by app.ftp.FtpServer.
 */
public class FtpConfig {
    public final FtpServer server;
    public String displayName;

    FtpConfig(FtpServer server) {
        this.server = server;
        this.displayName = server.name;
    }

    /** The saved server the path belongs to, or null. */
    public static FtpConfig get(String path) {
        FtpServer server = FtpServer.fromPath(path);
        return server == null ? null : new FtpConfig(server);
    }

    /** The user part of the server's "ftp://user:password@host:port", or null. */
    public String getUserName() {
        return SavedServers.user(server.url);
    }

    public static void remove(String path) {
        FtpServer server = FtpServer.fromPath(path);
        if (server != null) {
            List<FtpServer> all = FtpServer.getAll();
            all.remove(server);
            FtpServer.save(all);
        }
    }
}
