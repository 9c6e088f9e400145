package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;

import app.files.FileTypes;
import app.vfs.BaseFile;

/**
 * The local HTTP server through which network files are handed to other apps: GET /<encoded
 * path> streams BaseFile.createInstance(path) from its start.
 */
public class HttpServer {
    private final ServerSocket socket;
    private volatile boolean running;

    public HttpServer(int port) throws IOException {
        socket = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
    }

    /** The URL of path on the server at port; with encode the path is URL-encoded. */
    public static String toHttpUrl(String path, int port, boolean encode) {
        String p = path;
        if (encode) {
            try {
                p = URLEncoder.encode(path, "UTF-8");
            } catch (Exception e) {
                p = path;
            }
        }
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/" + p;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start() {
        running = true;
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = socket.accept();
                    new Thread(() -> serve(s), "http-client").start();
                } catch (IOException e) {
                    if (running) {
                        e.printStackTrace();
                    }
                }
            }
        }, "http-server");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void serve(Socket s) {
        try (Socket client = s; OutputStream out = client.getOutputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            String request = reader.readLine();
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                // headers are not used
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            if (parts.length < 2 || !"GET".equals(parts[0])) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            String path = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            BaseFile file = BaseFile.createInstance(path);
            if (file == null || !file.exists() || file.isDir()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            String head = "HTTP/1.1 200 OK\r\nContent-Type: " + FileTypes.getMimeType(file.getName())
                    + "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            try (InputStream in = file.getInputStream(null)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
