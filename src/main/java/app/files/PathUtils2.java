package app.files;

/**
 * Path tests and parts for every path scheme the file system knows.
 */
public abstract class PathUtils2 {
    /** Collapses repeated slashes and drops a trailing slash, keeping "/" itself. */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replaceAll("(?<!:)/{2,}", "/");
        while (p.length() > 1 && p.endsWith("/") && !p.endsWith("://")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
