package com.galnono.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.LocalSocketAddress;
import android.os.Looper;

import com.galnono.android.galnono.FVMainUIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** PluginServiceClient's calls, answered by the running main window service over its local socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginServiceClientTest.ShadowLocalSocketImpl.class)
public class PluginServiceClientTest {
    /**
     * The device's local sockets, which Robolectric leaves out: each abstract name is a Unix
     * domain socket in a folder of this run.
     */
    @Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
    public static class ShadowLocalSocketImpl {
        static Path dir;
        ServerSocketChannel server;
        SocketChannel channel;

        static synchronized Path path(LocalSocketAddress address) throws IOException {
            if (dir == null) dir = Files.createTempDirectory("localsockets");
            return dir.resolve(address.getName());
        }

        @Implementation protected void create(int type) {}

        @Implementation protected void listen(int backlog) {}

        @Implementation
        protected void bind(LocalSocketAddress address) throws IOException {
            Path p = path(address);
            Files.deleteIfExists(p);
            server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(p));
        }

        @Implementation
        protected void accept(@ClassName("android.net.LocalSocketImpl") Object socket) throws IOException {
            ((ShadowLocalSocketImpl) Shadow.extract(socket)).channel = server.accept();
        }

        @Implementation
        protected void connect(LocalSocketAddress address, int timeout) throws IOException {
            channel = SocketChannel.open(UnixDomainSocketAddress.of(path(address)));
        }

        @Implementation protected InputStream getInputStream() { return Channels.newInputStream(channel); }

        @Implementation protected OutputStream getOutputStream() { return Channels.newOutputStream(channel); }

        @Implementation
        protected void close() throws IOException {
            if (server != null) server.close();
            if (channel != null) channel.close();
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void mainWindowServiceAnswersTheThreeCalls() throws Exception {
        FVMainUIService service = StartScreen.start(null);
        PluginServiceClient client = new PluginServiceClient();
        assertTrue(client.isActive());

        client.setAutoHide(true, false);
        await(() -> !service.isVisible());
        assertFalse(service.isVisible());
        assertTrue(service.getSharedPreferences("main_window", Context.MODE_PRIVATE).getBoolean("auto_hide", false));
        assertFalse(client.isActive());

        client.setFlags(true, false, false);
        await(service::isVisible);
        assertTrue(client.isActive());
    }
}
