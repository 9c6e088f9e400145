/*
 * Extracts zip archives read from a stream or a file path. unzip recreates each entry under a
 * target BaseFile directory, skipping entries whose names contain ../ or whose canonical path
 * falls outside that directory. extractFile writes entry data to one named file. Both close the
 * zip stream in a finally block, which also closes the stream passed in.
 */
package app.files;

import app.vfs.BaseFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ZipUtils {
    public static void unzip(InputStream is, BaseFile targetDirectory) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(is));
        if (!targetDirectory.exists()) targetDirectory.mkdirs();
        // The canonical path resolves symlinks and relative segments, so isInside compares it with
        // other canonical paths on equal terms.
        String basePath = new File(targetDirectory.getAbsolutePath()).getCanonicalPath();

        ZipEntry ze;
        try {
        while ((ze = zipInputStream.getNextEntry()) != null) {

            try {
                byte[] buffer = new byte[61440];
                String entryName = ze.getName();

                // Names containing ../ are dropped early. isInside below also catches other ways
                // of leaving the target, because it compares canonical paths.
                if (entryName.contains("../")) {
                    continue;
                }

                File targetFile = new File(targetDirectory.getAbsolutePath() + "/" + entryName);
                if (!isInside(basePath, targetFile)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    if (!targetFile.exists()) {
                        targetFile.mkdirs();
                    }
                } else {
                    // Parent folders are created because an archive may list a file before its
                    // directory entry, or without one.
                    targetFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(targetFile);
                    BufferedOutputStream bufferedOutStream = new BufferedOutputStream(fout, buffer.length);
                    try {
                    int size = 0;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so this loop copies only one entry.
                    while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                        bufferedOutStream.write(buffer, 0, size);
                    }

                    bufferedOutStream.flush();
                    } finally {
                    bufferedOutStream.close();
                    }
                }
            } catch (Exception e) {
                // A failure on one entry is printed and extraction moves on to the next entry.
                e.printStackTrace();
            }
        }
        } finally {
        zipInputStream.close();
        }
    }

    private static boolean isInside(String basePath, File file) throws IOException {
        String path = file.getCanonicalPath();
        // The separator is added before the prefix test so that a sibling folder does not count as
        // inside. For example, with base /tmp/apks, /tmp/apks/a.apk passes, but /tmp/apksX/a.apk
        // fails even though it starts with /tmp/apks.
        return path.equals(basePath) || path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    public static void unzip(String fileThatYouWantToUnzip, BaseFile targetDirectory) throws IOException {
        // unzip's finally closes the ZipInputStream wrapping this FileInputStream, which closes
        // the file as well.
        unzip(new FileInputStream(fileThatYouWantToUnzip), targetDirectory);
    }

    public static void extractFile(InputStream is, String fileName) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(is));

        ZipEntry ze;
        try {
        while ((ze = zipInputStream.getNextEntry()) != null) {

            try {
                byte[] buffer = new byte[4096];
                String entryName = ze.getName();

                if (entryName.contains("../")) {
                    continue;
                }

                File targetFile = new File(fileName);
                // fileName must include a parent folder, because getParent returns null for a bare
                // name.
                File parentFile = new File(targetFile.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                FileOutputStream fout = new FileOutputStream(targetFile);
                BufferedOutputStream bufferedOutStream = new BufferedOutputStream(fout, buffer.length);
                try {
                int size = 0;
                while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                    bufferedOutStream.write(buffer, 0, size);
                }

                bufferedOutStream.flush();
                } finally {
                bufferedOutStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike unzip, a failure here is rethrown and ends the extraction.
                throw e;
            }
        }
        } finally {
        zipInputStream.close();
        }
    }

    public static void extractFile(String fileThatYouWantToUnzip, String fileName) throws IOException {
        extractFile(new FileInputStream(fileThatYouWantToUnzip), fileName);
    }
}
