package app.vfs;

/**
 * Steers a delete: which paths are left out and who is told of each deleted file.
 * hasFilter/accept/onDeleted are the names the file classes call.
 */
public interface DeleteCallback {
    /** False for a path that must be kept (an exclude path or one inside it). */
    boolean isIncluded(String path);

    boolean hasExcludePaths();

    void onFileDeleted(BaseFile file);

    default boolean hasFilter() {
        return hasExcludePaths();
    }

    default boolean accept(String path) {
        return isIncluded(path);
    }

    default void onDeleted(BaseFile file) {
        onFileDeleted(file);
    }
}
