package app.filetask;

import static app.filetask.TaskTestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.progress.ProgressState;
import com.galnono.android.task.ProgressInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadTask2Test {
    private HttpServer server;
    private final byte[] body = new byte[200 * 1024];

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                for (int off = 0; off < body.length; off += 16 * 1024) {
                    out.write(body, off, Math.min(16 * 1024, body.length - off));
                    out.flush();
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void downloadsFromHttpServerAndReportsDownloadedOfTotal() throws Exception {
        File dest = new File(storage("root"), "out/file.bin");
        final List<long[]> seen = new ArrayList<>();
        DownloadTask2 task = new DownloadTask2(url("/file.bin"), dest.getPath(), false, null, false, "web", null, null) {
            @Override
            public void onProgress(ProgressInfo p) {
                ProgressState s = (ProgressState) p;
                seen.add(new long[]{s.downloaded, s.total});
                super.onProgress(p);
            }
        };
        task.start(false, false);
        assertTrue(task.isSucceed());
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
        assertEquals(body.length, seen.get(0)[1]);
        assertTrue(seen.get(0)[0] < seen.get(0)[1]);
    }

    @Test
    public void savesADataUrl() throws Exception {
        File dest = new File(storage("root"), "hello.txt");
        DownloadTask2 task = new DownloadTask2("data:text/plain;base64,aGVsbG8=", dest.getPath(), false, null, false, "web", null, null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        assertEquals("hello", read(dest));
    }

    @Test
    public void missingFileFails() throws Exception {
        DownloadTask2 task = new DownloadTask2(url("/nope"), new File(storage("root"), "x").getPath(), false, null, false, "web", null, null);
        task.start(false, false);
        assertFalse(task.isSucceed());
        assertEquals(10000, task.getTaskResult().code);
    }
}
