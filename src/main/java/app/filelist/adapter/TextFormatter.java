/*
 * Turns a file's display text into possibly styled text for its row.
 */
package app.filelist.adapter;

import app.vfs.FileItem;

public interface TextFormatter {
    CharSequence format(String text, FileItem item);
}
