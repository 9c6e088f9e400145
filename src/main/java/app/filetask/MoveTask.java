/*
 * Moves the given files and directories into a destination, choosing among three paths in task():
 * plain renames when the constructor found source and destination on the same volume, renames
 * through moveEntries when only rename support was detected, and otherwise the inherited copy
 * followed by a DeleteTask on the sources. On the same-volume path, items that fail to rename are
 * handed to that copy-and-delete path. Name clashes are settled through the inherited
 * replaceDecider, which task() always releases when it ends. Successful renames are recorded for
 * the media index, which onPostExecute updates after the task finishes.
 */
package app.filetask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.PathUtils2;
import app.files.ResourceHelper;

import app.vfs.BaseFile;
import app.vfs.StorageException;

import filename.FileNameUtils;

import media.MediaScanException;
import media.MediaScanFallback;
import media.MediaScanner;

import app.progress.ProgressState;

import menu.TaskContext;

import com.galnono.android.galnono.fvfile.R;

import com.galnono.android.App;
import com.galnono.android.task.TaskProgressListener;
import com.galnono.android.task.TaskResult;

public class MoveTask extends FileCopyTask {

    /**
     * Built lazily by incrementProcessed, so it stays null until an item is processed; task()
     * hands it to the DeleteTask that removes the copied sources.
     */
    public List movedPaths;
    private List removedDirPaths = new ArrayList();
    private List removedFilePaths = new ArrayList();
    /**
     * Set by each successful same-volume rename or directory merge; updateMediaIndex does nothing
     * unless it is true.
     */
    private boolean mediaDirty = false;
    /**
     * Set only on the same-volume path, when either the first source or the destination is a media
     * path.
     */
    private boolean mediaUpdate = false;
    /**
     * Kept so removeProgressListener can also detach listeners from the delete run that follows a
     * copy.
     */
    protected DeleteTask subTask = null;
    /**
     * True only when the destination has path type 0 and shares a volume with the first source;
     * the check covers just that first file.
     */
    private boolean sameDevice = false;
    /**
     * Chosen only when the same-volume check does not apply; selects moveEntries in task().
     */
    private boolean intoSelf = false;
    // the inherited progressInfo, which advanceItem() moves on
    private ProgressState progress = progressInfo;

    /**
     * Checks only the first file of the list, so every item is assumed to share its volume or
     * rename ability.
     */
    public MoveTask(List<BaseFile> files, BaseFile dest, TaskContext taskContext) {
        super(files, dest, taskContext);
        if (PathUtils2.getPathType(dest.getAbsolutePath()) == 0) {
            sameDevice = PathUtils2.isSameVolume(files.get(0).getAbsolutePath(), dest.getAbsolutePath());
        } else if (PathUtils2.supportsRename(dest.getAbsolutePath())) {
            intoSelf = PathUtils2.canRename(files.get(0).getAbsolutePath(), dest.getAbsolutePath());
        }
    }

    /**
     * Single-file form: it never sets intoSelf, so a move between volumes always copies and
     * deletes, and it hides size and speed from the progress display.
     */
    public MoveTask(BaseFile file, BaseFile dest, TaskContext taskContext) {
        super(file, dest, null, taskContext);
        if (PathUtils2.getPathType(dest.getAbsolutePath()) == 0) {
            sameDevice = PathUtils2.isSameVolume(file.getAbsolutePath(), dest.getAbsolutePath());
        }
        progress.showSize = progress.showSpeed = false;
    }

    @Override
    public String getRunningTitle() {
        // Action label followed by the in-progress suffix string.
        return ResourceHelper.getString(R.string.action_move) + ResourceHelper.getString(R.string.action_etc);
    }

    @Override
    public String getSuccessTitle() {
        // Joins the action label and the success text with a hyphen.
        return ResourceHelper.getString(R.string.action_move) + "-" + ResourceHelper.getString(R.string.task_success);
    }

    @Override
    public String getFailedTitle() {
        return ResourceHelper.getString(R.string.action_move) + "-" + ResourceHelper.getString(R.string.task_fail);
    }

    @Override
    public int getTaskType() {
        return 6;
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        // Both flags must hold: mediaUpdate comes from the path check in task(), and scanMedia is
        // inherited.
        if (mediaUpdate && scanMedia) {
            updateMediaIndex();
        }
    }

    @Override
    protected void incrementProcessed(String fileName) {
        // Records every processed path, skipped ones included, so the later DeleteTask receives
        // the full list.
        super.incrementProcessed(fileName);
        if (movedPaths == null) movedPaths = new LinkedList();
        movedPaths.add(fileName);
    }

    public List getMovedPaths() {
        return movedPaths;
    }

    @Override
    public void removeProgressListener(TaskProgressListener listener) {
        super.removeProgressListener(listener);
        // Also detaches the listener from the delete run when one was started.
        if (subTask != null) subTask.removeProgressListener(listener);
    }

    /**
     * Renames each entry in order and returns false at the first stop, cancel, failed overwrite or
     * failed rename; it has no copy fallback. Entries whose source no longer exists are passed
     * over without moving progress.
     */
    private boolean moveEntries(List<FileEntry> items) {
        if (items == null || items.size() == 0)
            return false;

        try {
            for (int i = 0; i < items.size(); i++) {
                if (stopped) {
                    return false;
                }
                FileEntry item = items.get(i);

                String fileName = item.source.getAbsolutePath();
                String destName = item.destPath;

                // An item already at its destination counts as done without touching the disk.
                if (PathUtils2.isSamePath(fileName, destName)) {
                    advanceItem(fileName, 1);
                    onProgress(progress);
                    continue;
                }

                BaseFile file = BaseFile.createInstance(fileName);
                BaseFile dest = BaseFile.createInstance(destName);
                boolean exists = file.exists();
                if (exists && dest.exists()) {
                    // The prompt is prepared before the type check and then blocks in
                    // waitForChoice until a choice is made.
                    replaceDecider.prepare(destName, false, item.source, dest);

                    // a file and a directory cannot replace each other
                    boolean typeMismatch = file.isDir() ^ dest.isDir();
                    replaceDecider.waitForChoice();
                    if (replaceDecider.choice == 2) {  // skip
                        advanceItem(fileName, 1);
                        incrementProcessed(fileName);
                        continue;
                    }
                    if (replaceDecider.choice == 1) {  // overwrite
                        // An overwrite fails when one side is a file and the other a directory, or
                        // when the existing target cannot be deleted.
                        if (typeMismatch || !dest.delete()) {
                            String exist = (String) App.context.getText(R.string.operation_fail_file_exist);
                            setTaskResult(9, new TaskResult.ErrorInfo(exist, null));
                            return false;
                        }
                    } else if (replaceDecider.choice == 3) {  // cancel
                        return false;
                    } else if (replaceDecider.choice == 5) {  // rename
                        // Renames onto a unique variant of the clashing destination name.
                        dest = BaseFile.createInstance(FileNameUtils.makeUnique(destName));
                    }
                }

                if (exists) {
                    if (file.rename(dest.getAbsolutePath())) {
                        advanceItem(fileName, 1);
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole batch and records the exception's message.
            setTaskResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));
            return false;
        }

        return true;
    }

    /**
     * Merges source into an existing directory one child at a time. Each target path swaps the
     * sourceRoot prefix for destRoot, so with roots "/a/x" and "/b/x" the child "/a/x/y/z.txt"
     * goes to "/b/x/y/z.txt". Recursive calls keep both roots, which keeps the full relative path.
     * It returns false on a stop, when a file meets a directory, or when a rename fails, leaving
     * the children moved so far in place.
     */
    private boolean moveDirectory(BaseFile source, String sourceRoot, String destRoot) throws StorageException {
        if (!source.isDir())
            return false;

        List<BaseFile> subs = source.list();
        if (subs != null) {
            for (BaseFile sub : subs) {
                if (stopped)
                    return false;

                // Substring removes exactly the root's length, so sub must lie under sourceRoot,
                // which holds because it comes from listing source.
                String destPath = destRoot + sub.getAbsolutePath().substring(sourceRoot.length());
                BaseFile destFile = BaseFile.createInstance(destPath);
                if (sub.isDir()) {
                    if (destFile.exists()) {
                        if (destFile.isDir()) {
                            // merge into the existing sub directory
                            if (!moveDirectory(sub, sourceRoot, destRoot))
                                return false;
                        } else {
                            return false;
                        }
                    } else {
                        if (!sub.rename(destFile.getAbsolutePath()))
                            return false;
                    }
                } else {
                    if (destFile.exists()) {
                        if (destFile.isDir()) {
                            return false;
                        } else {
                            // An existing file at the target is deleted first so the rename can
                            // take its place.
                            destFile.delete();
                            if (!sub.rename(destFile.getAbsolutePath())) {
                                return false;
                            }
                        }
                    } else {
                        if (!sub.rename(destFile.getAbsolutePath())) {
                            return false;
                        }
                    }
                }
            }
        } else {
            return false;
        }
        // Deleted only after every child has moved, so the source directory should be empty by
        // then.
        source.delete();
        return true;
    }

    @Override
    public boolean task() {
        ArrayList failedItems = new ArrayList();
        try {
            for(FileEntry entry : items) {
                String path = entry.source.getAbsolutePath();
                // The trailing slash makes the prefix test match whole path segments: source
                // "/a/b" rejects destination "/a/b/c" but not "/a/bc".
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                // One such item fails the whole task before any file is moved.
                if (entry.destPath.startsWith(path)) {  // move to itself, for folder
                    setTaskResult(8, null);
                    return false;
                }
            }
            if (sameDevice) {
                mediaUpdate = PathUtils2.isMediaPath(items.get(0).source.getAbsolutePath()) || PathUtils2.isMediaPath(getDestination().getAbsolutePath());

                // The total is the number of items here, not bytes, which is why size and speed
                // are hidden.
                progress.total = items.size();
                progress.showSize = progress.showSpeed = false;
                onProgress(progress);

                for (int i = 0; i < items.size(); i++) {

                    if (stopped)
                        return false;

                    FileEntry item = items.get(i);
                    String fileName = item.source.getAbsolutePath();
                    String dest = item.destPath;

                    if (PathUtils2.isSamePath(fileName, dest)) {
                        advanceItem(fileName, 1);
                        onProgress(progress);
                        continue;
                    }

                    BaseFile file;
                    BaseFile destFile;
                    // With path mapping on, the disk objects use mapped paths, while recordMove
                    // and progress keep the unmapped names.
                    if (DrawableUtils.usePathMapping()) {
                        file = BaseFile.createInstance(PathUtils2.mapPath(fileName));
                        destFile = BaseFile.createInstance(PathUtils2.mapPath(dest));

                    } else {
                        file = BaseFile.createInstance(fileName);
                        destFile = BaseFile.createInstance(dest);
                    }

                    if (file.exists() && destFile.exists()) {
                        replaceDecider.prepare(dest, false, item.source, destFile);

                        // a file and a directory cannot replace each other
                        boolean typeMismatch = file.isDir() ^ destFile.isDir();
                        replaceDecider.waitForChoice();
                        if (replaceDecider.choice == 2) {  // skip
                            advanceItem(fileName, 1);
                            incrementProcessed(fileName);
                            continue;
                        }
                        if (replaceDecider.choice == 1) {  // overwrite
                            if (typeMismatch) {
                                String exist = (String) App.context.getText(R.string.operation_fail_file_exist);
                                setTaskResult(9, new TaskResult.ErrorInfo(exist, null));
                                return false;
                            }
                            // Overwriting a directory merges into it through moveDirectory instead
                            // of deleting it.
                            if (destFile.isDir()) {
                                if (moveDirectory(file, file.getAbsolutePath(), destFile.getAbsolutePath())) {
                                    advanceItem(fileName, 1);
                                    // Records the unmapped paths, so the media index sees the
                                    // names the user chose.
                                    recordMove(fileName, dest);
                                    mediaDirty = true;
                                    continue;
                                }
                                return false;
                            } else {
                                destFile.delete();
                            }
                        } else if (replaceDecider.choice == 3) {  // cancel
                            return false;
                        } else if (replaceDecider.choice == 5) {  // rename
                            // The unique name replaces dest, so recordMove logs the path the item
                            // really ends at.
                            dest = FileNameUtils.makeUnique(dest);
                            destFile = BaseFile.createInstance(dest);
                        }
                    }

                    // A source that has disappeared is neither advanced nor treated as a failure.
                    if (file.exists()) {
                        if (file.rename(destFile.getAbsolutePath())) {
                            recordMove(fileName, dest);
                            mediaDirty = true;
                            advanceItem(fileName, 1);

                        } else {
                            // A failed rename is not fatal here; the item goes to the copy
                            // fallback below.
                            failedItems.add(item);
                        }
                    }
                }

                if (failedItems.size() == 0) {
                    return true;
                }
                // items that could not be renamed fall back to copy and delete
                this.items = failedItems;

            } else {
                if (intoSelf) {
                    return moveEntries(items);
                }
            }

            // Sources whose destination differs are collected so only they are deleted after
            // copying; an item already at its destination must not be deleted.
            ArrayList noMovedFiles = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                if (!PathUtils2.isSamePath(items.get(i).source.getAbsolutePath(), items.get(i).destPath)) {
                    noMovedFiles.add(items.get(i).source);
                }
            }

            // The inherited copy runs over items, which after the same-volume loop holds only the
            // renames that failed.
            boolean f = super.task();

            // Sources are deleted only after a successful copy, so a failed copy leaves them in
            // place.
            if (f && noMovedFiles.size() > 0) {
                subTask = new DeleteTask(noMovedFiles, getMovedPaths(),false, getUiCreator());
                subTask.start(false);
            }

            return f;

        } catch (Exception e) {
            e.printStackTrace();
            setTaskResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));
            return false;
        }
        finally {
            // Runs on every exit, including the early returns above.
            replaceDecider.release();
        }
    }

    /**
     * Walks the tree depth-first and adds only non-directory paths; a directory that cannot be
     * listed adds nothing.
     */
    private void collectFiles(File file, List retList) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File item : files) {
                    collectFiles(item, retList);
                }
            }
        } else {
            retList.add(file.getAbsolutePath());
        }
    }

    /**
     * Runs after the rename, so the directory check looks at the destination, where the item now
     * sits. Source directories are stored with a trailing slash so their whole subtree is removed
     * from the index; everything under the destination goes into the inherited modifiedPaths for
     * rescanning.
     */
    private void recordMove(String sourcePath, String destPath) {
        if (PathUtils2.isMediaScanPath(sourcePath)) {
            if (new File(destPath).isDirectory()) {
                String sourceDir = sourcePath;
                if (!sourceDir.endsWith("/"))
                    sourceDir += "/";
                removedDirPaths.add(sourceDir);
            } else {
                removedFilePaths.add(sourcePath);
            }
        }
        if (PathUtils2.isMediaScanPath(destPath)) {
            collectFiles(new File(destPath), modifiedPaths);
        }
    }

    protected void updateMediaIndex() {

        if (mediaDirty) {
            try {
                // Old entries are removed before the new locations are scanned.
                MediaScanner.removeDirectories(removedDirPaths);
                MediaScanner.removeFiles(removedFilePaths);
                MediaScanner.scanFiles(modifiedPaths, null);
            } catch (MediaScanException e) {
                e.printStackTrace();
                // If the targeted update fails, a general rescan is started instead.
                MediaScanFallback.rescan();
            }
        }
    }

}
