/*
 * Receives an item's tags from KeywordList. App tags become up to two icon tags and the rest form
 * the tag text, all stored in the item's cached TagInfo and shown through the overlay. When no app
 * tag is found, it starts a most-used-tag query handled by MostUsedTagCallback.
 */
package app.filelist.adapter;

import android.view.View;

import com.galnono.android.keywords.KeywordList;

import java.util.List;

import callback.DataCallback;

import app.files.PathUtils2;
import files.TagUtils;

import app.vfs.BaseFile;

class TagQueryCallback implements DataCallback {
    final FileItemOverlay overlay;
    final FileItemAdapter.TagInfo tagInfo;
    final View view;
    final BaseFile file;

    TagQueryCallback(FileItemOverlay overlay, FileItemAdapter.TagInfo tagInfo, View view, BaseFile file) {
        this.overlay = overlay;
        this.tagInfo = tagInfo;
        this.view = view;
        this.file = file;
    }

    @Override
    public void onData(Object key, Object data) {
        if (data != null) {
            List<String> tags = (List<String>) data;
            if (tags.size() > 0) {
                StringBuilder sb = new StringBuilder();
                // Invalid tags are skipped, and app tags beyond the second are dropped.
                for (int i = 0; i < tags.size(); ++i) {
                    if (TagUtils.isValidTag(tags.get(i))) {
                        if (!PathUtils2.isAppTag(tags.get(i))) {
                            sb.append(tags.get(i));
                            // Tags are separated by a full-width space, and the trailing one is
                            // deleted below; for example, tags x and y give x, a full-width space,
                            // then y.
                            sb.append("　");
                        } else {
                            if (tagInfo.primaryTag == null) {
                                tagInfo.primaryTag = tags.get(i);
                            } else if (tagInfo.secondaryTag == null) {
                                tagInfo.secondaryTag = tags.get(i);
                            }
                        }
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    tagInfo.allTags = sb.toString();
                }

                // Applied only for a non-empty list; a null or empty result shows nothing here.
                overlay.applyTags(view, file, tagInfo.primaryTag, tagInfo.secondaryTag, tagInfo.allTags);
            }
        }

        // Falls back to the most used tag, even if the view now shows another file, so the
        // cached info is complete. This also happens when data was null or empty.
        if (tagInfo.primaryTag == null) {

            String tagKey = TagUtils.getTagKey(file);
            KeywordList.getMostUsedTag(tagKey, new MostUsedTagCallback(this));
        }
    }
}
