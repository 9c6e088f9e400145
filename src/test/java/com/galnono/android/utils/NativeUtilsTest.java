package com.galnono.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.vfs.ZipFile;

/** The password answers of a zip opened as ZipFile, which the extract tasks retry on. */
@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {

    @Test
    public void lockedZipAsksForAPasswordThenRefusesAWrongOne() throws Exception {
        File dir = Files.createTempDirectory("locked").toFile();
        File plain = new File(dir, "note.txt");
        Files.write(plain.toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        File zip = new File(dir, "locked.zip");
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(true);
        p.setEncryptionMethod(EncryptionMethod.AES);
        try (net.lingala.zip4j.ZipFile z = new net.lingala.zip4j.ZipFile(zip, "pw".toCharArray())) {
            z.addFile(plain, p);
        }

        int fd = ZipFile.open(ZipFile.buildZipUri(zip.getPath()), null, null).getFd();
        File out = new File(dir, "out");
        assertEquals(-2, NativeUtils.extract(fd, out.getPath(), null, (done, total) -> 0));
        NativeUtils.setPassword(fd, "wrong");
        assertEquals(-3, NativeUtils.extract(fd, out.getPath(), null, (done, total) -> 0));
        assertFalse(new File(out, "note.txt").exists());
        NativeUtils.setPassword(fd, "pw");
        assertEquals(1, NativeUtils.extract(fd, out.getPath(), null, (done, total) -> 0));
        assertEquals("secret", new String(Files.readAllBytes(new File(out, "note.txt").toPath()), StandardCharsets.UTF_8));
    }
}
