/*
 * File-node wrapper for one tagged entry, so it can appear in file lists and tag groups. fileType
 * decides the behaviour: 1 uses tagText as its title, 2 reports itself as a directory, and 4 is
 * the special type. Only types 2 and 4 can be deleted, by handing the path to a real file object
 * from createInstance. The remaining file operations return fixed values: exists is true, listings
 * and streams are null, times and length are 0, and create, mkdir and rename report false.
 */
package com.galnono.android.keywords;

import nodes.FileNode;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.files.PathUtils2;
import app.files.FileOptions;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.filter.FileFilter;

import me.gujun.android.taggroup.a_2;

public class TaggedFileItem extends BaseFile implements a_2, FileNode {

    public String path;
    public String tagText;
    public int count;
    public int idOffset;
    /**
     * Shown values are 1 (title from tagText), 2 (directory) and 4 (special); other values act as
     * plain files named by their path.
     */
    public int fileType;
    public int sizeHint;
    public int sortOrder;
    public boolean selected;

    @Override
    public boolean delete(DeleteCallback cb) {
        // Deletion is forwarded to a real file created from the path. Any other type returns false
        // without touching anything.
        if (fileType == 4 || fileType == 2) {
            return createInstance(getPath()).delete(cb);
        }

        return false;
    }

    @Override
    public CharSequence getTagText() {
        return tagText;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getTitle() {
        // Type 1 entries show their tag text. Every other type shows the last name in the path
        // through PathUtils2.getFileName.
        if (fileType == 1) {
            return tagText;
        }
        return PathUtils2.getFileName(getPath());
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getText() {
        return getPath();
    }

    @Override
    public long getChildId() {
        // The path's hashCode plus idOffset, added in int arithmetic and then widened to long. For
        // example, hash 100 and offset 3 give 103, so one path can produce distinct ids.
        return getPath().hashCode() + idOffset;
    }

    @Override
    public boolean isDir() {
        return fileType == 2;
    }

    public boolean isSpecialType() {
        return fileType == 4;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public String getAbsolutePath() {
        return getPath();
    }

    /**
     * All three list overloads return null rather than an empty list, even for type 2 entries that
     * report isDir true.
     */
    @Override
    public List list() {
        return null;
    }

    @Override
    public List list(FileFilter filter) {
        return null;
    }

    @Override
    public List list(FileFilter filter, FileOptions options) {
        return null;
    }

    @Override
    public boolean exists() {
        // Always true: the path is never checked against storage.
        return true;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public void setLastModified(long time) {

    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean mkdirs() {
        return false;
    }

    @Override
    public boolean rename(String newName) {
        return false;
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public InputStream getInputStream(FileOptions option) {
        return null;
    }

    @Override
    public OutputStream getOutputStream(FileOptions option) {
        return null;
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }

    @Override
    public String getDisplayPath() {
        return getPath();
    }
}
