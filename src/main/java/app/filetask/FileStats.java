/*
 * Holds size and count totals for one node of a directory tree, split by media type, with links to
 * its parent and children. add and subtract move one node's totals into or out of another.
 * addByType counts a single file, and collectInto flattens a subtree into a map by key.
 */
package app.filetask;

import java.util.ArrayList;
import java.util.HashMap;

import app.files.FileTypes;
import app.vfs.BaseFile;

public class FileStats {
    public long totalSize = 0;
    public long ownSize = 0;
    public int dirCount = 0;
    public int fileCount = 0;
    public long audioSize = 0;
    public long audioCount = 0;
    public long imageSize = 0;
    public long imageCount = 0;
    public long videoSize = 0;
    public long videoCount = 0;
    public long otherSize = 0;
    public long otherCount = 0;
    public BaseFile file;
    public String key;
    public boolean checked = false;
    public boolean expanded = false;
    // set by ScanTask once the node has been listed
    public boolean done = false;
    public ArrayList<FileStats> children = new ArrayList<>();
    public FileStats parent = null;

    /**
     * Rolls one node's totals into another, as a child's into its parent; ownSize moves only when
     * the flag is set, and a null source changes nothing.
     */
    public static void add(FileStats dst, FileStats src, boolean addOwnSizeAndCount) {
        if (src == null)
            return;

        dst.totalSize += src.totalSize;
        if (addOwnSizeAndCount)
            dst.ownSize += src.ownSize;
        dst.dirCount += src.dirCount;
        dst.fileCount += src.fileCount;
        dst.audioSize += src.audioSize;
        dst.audioCount += src.audioCount;
        dst.imageSize += src.imageSize;
        dst.imageCount += src.imageCount;
        dst.videoSize += src.videoSize;
        dst.videoCount += src.videoCount;
        dst.otherSize += src.otherSize;
        dst.otherCount += src.otherCount;
    }

    /**
     * Visits a node before its children, depth first, and a later node with an equal key replaces
     * an earlier one.
     */
    public static void collectInto(HashMap<String, FileStats> output, FileStats node) {
        if (node == null) return;
        output.put(node.key, node);
        for (FileStats child : node.children) {
            collectInto(output, child);
        }
    }

    public static void addByType(FileStats s, int type, long len) {
        // Tests image, then video, then audio, so the first match wins; each call raises exactly
        // one count by one and that category's size by len.
        if (FileTypes.isImage(type)) {
            s.imageSize += len;
            s.imageCount++;
        } else if (FileTypes.isVideo(type)) {
            s.videoSize += len;
            s.videoCount++;
        } else if (FileTypes.isAudio(type)) {
            s.audioSize += len;
            s.audioCount++;
        } else {
            s.otherSize += len;
            s.otherCount++;
        }
    }

    /**
     * Inverse of add with the same flag, so adding a node and then subtracting it restores every
     * field.
     */
    public static void subtract(FileStats dst, FileStats src, boolean subOwnSizeAndCount) {
        if (src == null)
            return;
        dst.totalSize -= src.totalSize;
        if (subOwnSizeAndCount)
            dst.ownSize -= src.ownSize;
        dst.dirCount -= src.dirCount;
        dst.fileCount -= src.fileCount;
        dst.audioSize -= src.audioSize;
        dst.audioCount -= src.audioCount;
        dst.imageSize -= src.imageSize;
        dst.imageCount -= src.imageCount;
        dst.videoSize -= src.videoSize;
        dst.videoCount -= src.videoCount;
        dst.otherSize -= src.otherSize;
        dst.otherCount -= src.otherCount;
    }
}
