/*
 * Action-bar menu for a remote file page. For remote paths it drops the disk-usage entry from the
 * base actions and adds rename and logout for netdisks or edit otherwise, plus delete. All of
 * these share one callback, which tells them apart by their label.
 */
package remote;

import com.galnono.android.modules.fs.ui.widget.FileListWidget;
import com.galnono.android.modules.fs.ui.widget.MultiTitleLayout;
import com.galnono.android.plugin.ActionItem;
import com.galnono.android.widget.FVActionBarWidget;

import pages.PageMenuWidget;

import java.util.List;

import app.files.PathUtils2;
import app.files.ResourceHelper;

import com.galnono.android.galnono.fvfile.R;

public class RemoteMenuWidget extends PageMenuWidget {

    private ActionItem.OnActionListener actionCallback = null;
    private FileListWidget fileInfo = null;

    public RemoteMenuWidget(FVActionBarWidget actionBar, MultiTitleLayout mTitle) {
        super(actionBar, mTitle);
    }

    public void setFileInfo(FileListWidget info) {
        fileInfo = info;
    }

    public void setActionCallback(ActionItem.OnActionListener callback) {
        actionCallback = callback;
    }

    @Override
    protected String getCurrentPath() {
        return fileInfo == null ? null : fileInfo.getCurrentPath();
    }



    @Override
    protected List buildActions() {
        List list = super.buildActions();
        // Without file info, or on a non-remote path, the base actions come back unchanged.
        if (fileInfo != null) {
            String path = fileInfo.getCurrentPath();
            if (!PathUtils2.isRemotePath(path))
                return list;

            // Stopping right after the remove avoids a ConcurrentModificationException from
            // continuing the for-each loop over the modified list.
            for (ActionItem item : (List<ActionItem>) list) {
                if (item.getText(null).equals(ResourceHelper.getString(R.string.disk_usage))) {
                    list.remove(item);
                    break;
                }
            }

            if (PathUtils2.isNetdiskPath(fileInfo.getCurrentPath())) {
                // These labels must match the ones RemoteFilePlugin.initMenu compares against.
                list.add(new ActionItem(ResourceHelper.getString(R.string.action_rename), actionCallback));
                list.add(new ActionItem(ResourceHelper.getString(R.string.netdisk_logout), actionCallback));
            } else {
                list.add(new ActionItem(ResourceHelper.getString(R.string.action_edit), actionCallback));
            }
            list.add(new ActionItem(ResourceHelper.getString(R.string.action_delete), actionCallback));

        }
        return list;
    }

}
