package app.vfs;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import app.files.FileOptions;

/** A check that the FTP, SMB and WebDAV tests make alike. */
final class ServerFileChecks {
    private ServerFileChecks() {
    }

    /** Writes "abcdef" to b, then "XYZW" from offset 3: the file on the server must read "abcXYZW". */
    static void assertResumedWrite(BaseFile b, Path onServer) throws Exception {
        try (OutputStream out = b.getOutputStream(null)) {
            out.write("abcdef".getBytes(StandardCharsets.UTF_8));
        }
        FileOptions from3 = new FileOptions();
        from3.putLong("offset", 3);
        try (OutputStream out = b.getOutputStream(from3)) {
            out.write("XYZW".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("abcXYZW", new String(Files.readAllBytes(onServer), StandardCharsets.UTF_8));
    }
}
