/*
 * Handles the result of the most-used-tag fallback query started by TagQueryCallback, filling a
 * missing app tag in the shared TagInfo and then showing the result through the overlay.
 */
package app.filelist.adapter;

import java.util.List;

import callback.DataCallback;

import app.files.PathUtils2;
import app.files.PluginRegistry;
import files.TagUtils;

class MostUsedTagCallback implements DataCallback {
    final TagQueryCallback tagQuery;

    MostUsedTagCallback(TagQueryCallback tagQueryCallback) {
        this.tagQuery = tagQueryCallback;
    }

    @Override
    public void onData(Object key, Object data) {
        if (data != null) {
            List<String> tags = (List<String>) data;
            if (tags.size() > 0) {
                // Stops at the first valid app tag in every case: it fills primaryTag if empty,
                // else secondaryTag if empty, else nothing.
                for (int i = 0; i < tags.size(); ++i) {
                    if (TagUtils.isValidTag(tags.get(i))) {
                        if (PathUtils2.isAppTag(tags.get(i))) {
                            if (tagQuery.tagInfo.primaryTag == null) {
                                tagQuery.tagInfo.primaryTag = tags.get(i);
                                break;
                            } else if (tagQuery.tagInfo.secondaryTag == null) {
                                tagQuery.tagInfo.secondaryTag = tags.get(i);
                                break;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (tagQuery.tagInfo.primaryTag == null) { // no application tag in item data, use the application package name as tag
            String name = tagQuery.file.getName();
            if (name.startsWith(".")) { // hidden files
                name = name.substring(1);
            }
            if (name.contains(".") && PluginRegistry.isValidPackage(name)) {
                tagQuery.tagInfo.primaryTag = "app://" + name;
            }
        }
        // Text tags are passed as null, so only the icons change and the tag text line is left as
        // it is.
        tagQuery.overlay.applyTags(tagQuery.view, tagQuery.file, tagQuery.tagInfo.primaryTag, tagQuery.tagInfo.secondaryTag, null);
    }
}
