/*
 * Formats a name with a highlighted match, leaving subclasses to find the match and choose the
 * color.
 */
package app.filelist.adapter;

import android.text.TextUtils;

import app.files.StringEquality;

import app.vfs.FileItem;

public abstract class HighlightFormatter implements TextFormatter {
    private int maxLength;

    public HighlightFormatter(int maxLength) {
        this.maxLength = maxLength;
    }

    private boolean hasMatch(String text, FileItem item) {
        return !TextUtils.isEmpty(findMatch(text, item));
    }

    protected abstract String findMatch(String text, FileItem item);

    protected abstract int getHighlightColor();

    @Override
    public CharSequence format(String text, FileItem item) {
        // The match is found on the full text, then found again after shortening to maxLength so
        // the highlight fits the shortened text. Text without a match is returned unshortened, and
        // a maxLength of zero or less turns shortening off.
        if (hasMatch(text, item)) {
            if (maxLength > 0)
                text = StringEquality.ellipsize(text, maxLength, "");
            String match = findMatch(text, item);
            return StringEquality.highlight(text, match, getHighlightColor());
        } else {
            return text;
        }
    }
}
