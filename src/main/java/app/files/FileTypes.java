package app.files;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File types by extension: a type is the index of the extension in TYPES, whose kind says whether
 * it is an image, a video, an audio file, an APK, a book or another document.
 */
public abstract class FileTypes {
    private static final int IMAGE = 1, VIDEO = 2, AUDIO = 3, APK = 4, BOOK = 5, DOC = 6, ARCHIVE = 7, TEXT = 8;

    /** {extension, mime type, kind} */
    private static final Object[][] TYPES = {
            {"jpg", "image/jpeg", IMAGE}, {"jpeg", "image/jpeg", IMAGE}, {"png", "image/png", IMAGE},
            {"gif", "image/gif", IMAGE}, {"bmp", "image/bmp", IMAGE}, {"webp", "image/webp", IMAGE},
            {"heic", "image/heic", IMAGE}, {"heif", "image/heif", IMAGE},
            {"mp4", "video/mp4", VIDEO}, {"3gp", "video/3gpp", VIDEO}, {"mkv", "video/x-matroska", VIDEO},
            {"webm", "video/webm", VIDEO}, {"avi", "video/x-msvideo", VIDEO}, {"mov", "video/quicktime", VIDEO},
            {"flv", "video/x-flv", VIDEO}, {"wmv", "video/x-ms-wmv", VIDEO}, {"ts", "video/mp2t", VIDEO},
            {"m4v", "video/x-m4v", VIDEO}, {"rmvb", "application/vnd.rn-realmedia-vbr", VIDEO},
            {"mp3", "audio/mpeg", AUDIO}, {"m4a", "audio/mp4", AUDIO}, {"aac", "audio/aac", AUDIO},
            {"wav", "audio/x-wav", AUDIO}, {"ogg", "audio/ogg", AUDIO}, {"flac", "audio/flac", AUDIO},
            {"amr", "audio/amr", AUDIO}, {"wma", "audio/x-ms-wma", AUDIO}, {"opus", "audio/opus", AUDIO},
            {"mid", "audio/midi", AUDIO},
            {"apk", "application/vnd.android.package-archive", APK}, {"apks", "application/octet-stream", APK},
            {"epub", "application/epub+zip", BOOK}, {"mobi", "application/x-mobipocket-ebook", BOOK},
            {"fb2", "application/x-fictionbook+xml", BOOK}, {"umd", "application/octet-stream", BOOK},
            {"pdf", "application/pdf", DOC}, {"doc", "application/msword", DOC},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", DOC},
            {"xls", "application/vnd.ms-excel", DOC},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", DOC},
            {"ppt", "application/vnd.ms-powerpoint", DOC},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", DOC},
            {"txt", "text/plain", TEXT}, {"html", "text/html", TEXT}, {"htm", "text/html", TEXT},
            {"xml", "text/xml", TEXT}, {"json", "application/json", TEXT}, {"md", "text/markdown", TEXT},
            {"zip", "application/zip", ARCHIVE}, {"rar", "application/x-rar-compressed", ARCHIVE},
            {"7z", "application/x-7z-compressed", ARCHIVE}, {"tar", "application/x-tar", ARCHIVE},
            {"gz", "application/gzip", ARCHIVE},
    };

    /** Names of uploads still running, so that one name is not uploaded twice at once. */
    private static final List<String> pending = new ArrayList<String>();

    private static String ext(String path) {
        if (path == null) {
            return null;
        }
        int q = path.indexOf('?');
        String p = q >= 0 && path.indexOf("://") > 0 ? path.substring(0, q) : path;
        int slash = p.lastIndexOf('/');
        int dot = p.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            return null;
        }
        return p.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static int kind(int type) {
        return type >= 0 && type < TYPES.length ? (Integer) TYPES[type][2] : 0;
    }

    /** The type of a file name or path, -1 when its extension is unknown. */
    public static int getFileType(String path) {
        String e = ext(path);
        if (e == null) {
            return -1;
        }
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i][0].equals(e)) {
                return i;
            }
        }
        return -1;
    }

    public static int getType(String path) {
        return getFileType(path);
    }

    public static String getMimeType(int type) {
        return type >= 0 && type < TYPES.length ? (String) TYPES[type][1] : null;
    }

    /** The mime type of a file name, "*&#47;*" when unknown. */
    public static String getMimeType(String path) {
        String m = getMimeType(getFileType(path));
        return m == null ? "*/*" : m;
    }

    public static boolean isImage(int type) {
        return kind(type) == IMAGE;
    }

    public static boolean isVideo(int type) {
        return kind(type) == VIDEO;
    }

    public static boolean isAudio(int type) {
        return kind(type) == AUDIO;
    }

    public static boolean isApk(int type) {
        return kind(type) == APK;
    }

    public static boolean isImage(String path) {
        return isImage(getFileType(path));
    }

    public static boolean isVideo(String path) {
        return isVideo(getFileType(path));
    }

    public static boolean isAudio(String path) {
        return isAudio(getFileType(path));
    }

    public static boolean isApk(String path) {
        return isApk(getFileType(path));
    }

    public static boolean isImageFile(String path) {
        return isImage(path);
    }

    public static boolean isImagePath(String path) {
        return isImage(path);
    }

    public static boolean isGif(String name) {
        return "gif".equals(ext(name));
    }

    public static boolean isMediaFile(String path) {
        int k = kind(getFileType(path));
        return k == IMAGE || k == VIDEO || k == AUDIO;
    }

    /** Types whose servers make thumbnails: images and videos. */
    public static boolean isThumbnailType(String path) {
        int k = kind(getFileType(path));
        return k == IMAGE || k == VIDEO;
    }

    public static boolean isHttpUrl(String path) {
        return path != null && (path.regionMatches(true, 0, "http://", 0, 7) || path.regionMatches(true, 0, "https://", 0, 8));
    }

    /** A file the app may open by its path even under scoped storage. */
    public static boolean isDirectAccess(String path) {
        return PathUtils2.isDirectAccessPath(path) || (path != null && com.galnono.android.AppPaths.filesDir != null
                && path.startsWith(com.galnono.android.AppPaths.filesDir));
    }

    private static String join(int... kinds) {
        StringBuilder sb = new StringBuilder();
        for (Object[] t : TYPES) {
            for (int k : kinds) {
                if ((Integer) t[2] == k) {
                    if (sb.length() > 0) {
                        sb.append(';');
                    }
                    sb.append('.').append(t[0]);
                }
            }
        }
        return sb.toString();
    }

    /** ".epub;.mobi;..." */
    public static String getBookExtensions() {
        return join(BOOK);
    }

    /** The document extensions a book album lists: books, documents and text. */
    public static String getExtensions() {
        return join(BOOK, DOC, TEXT);
    }

    public static int findIndex(String name) {
        synchronized (pending) {
            return pending.indexOf(name);
        }
    }

    public static void removeAt(int i) {
        synchronized (pending) {
            pending.remove(i);
        }
    }
}
