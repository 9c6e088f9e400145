/*
 * When tag editing finishes, removes the file's cached tags_info extra and reloads the tags into
 * the property view. It then notifies the host callback, if one is set.
 */
package com.galnono.android.modules.fs.ui;

import com.galnono.android.widget.TagEditDialog;

class TagEditDoneListener implements TagEditDialog.OnDoneListener {
    final TagEditClickListener clickListener;

    TagEditDoneListener(TagEditClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDone() {
        this.clickListener.file.removeExtra("tags_info");
        this.clickListener.propertyView.loadTags(this.clickListener.file);
        if (this.clickListener.propertyView.callback != null) {
            this.clickListener.propertyView.callback.onTagsChanged(this.clickListener.file);
        }
    }
}
