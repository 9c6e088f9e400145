package com.galnono.android;

import android.net.LocalSocketAddress;

import org.robolectric.annotation.ClassName;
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

/**
 * Test shadow for the start and PluginServiceClientTest: the device's local sockets, which
 * Robolectric leaves out; each abstract name is a Unix domain socket in a folder of this run.
 */
@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl {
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
