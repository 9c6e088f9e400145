package archive;

import java.util.Locale;

/**
 * The kind of an archive, from its name: 1 zip (also apk/jar), 2 rar, 3 7z, 4 tar, 5 gzip'd or
 * bzip2'd tar or file.
 */
public class ArchiveInfo {
    public static final int ZIP = 1, RAR = 2, SEVEN_ZIP = 3, TAR = 4, COMPRESSED = 5;
    final int type;

    ArchiveInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** null when the name is not an archive's. */
    public static ArchiveInfo parse(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".zip") || p.endsWith(".apk") || p.endsWith(".jar")) {
            return new ArchiveInfo(ZIP);
        }
        if (p.endsWith(".rar")) {
            return new ArchiveInfo(RAR);
        }
        if (p.endsWith(".7z")) {
            return new ArchiveInfo(SEVEN_ZIP);
        }
        if (p.endsWith(".tar")) {
            return new ArchiveInfo(TAR);
        }
        if (p.endsWith(".gz") || p.endsWith(".tgz") || p.endsWith(".bz2")) {
            return new ArchiveInfo(COMPRESSED);
        }
        return null;
    }
}
