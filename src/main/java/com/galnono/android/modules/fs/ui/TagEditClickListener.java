/*
 * Opens the tag editor dialog for one file, hosted by the property view's activity. Completion is
 * handed to a TagEditDoneListener that refreshes that view's tags.
 */
package com.galnono.android.modules.fs.ui;

import android.view.View;

import com.galnono.android.widget.TagEditDialog;

import menu.MenuHelper;

import app.vfs.BaseFile;

class TagEditClickListener implements View.OnClickListener {
    final FilePropertyView propertyView;
    final BaseFile file;

    TagEditClickListener(FilePropertyView propertyView, BaseFile file) {
        this.propertyView = propertyView;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        TagEditDialog dlg = new TagEditDialog(this.propertyView.getContext(), this.file, MenuHelper.getActivity(this.propertyView));
        dlg.setOnDoneListener(new TagEditDoneListener(this));
        dlg.show();
    }
}
