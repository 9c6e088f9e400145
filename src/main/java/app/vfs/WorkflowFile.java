/*
 * Represents workflows as leaf entries. list asks WorkflowRepository for every workflow and wraps
 * each WorkflowInfo in a new WorkflowFile, which takes its path, title and date from that info. An
 * instance built from a path alone has no info, so it is named with the custom task string and
 * dated 0. Every write operation reports failure, and exists is always false.
 */
package app.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.FileOptions;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import app.filter.FileFilter;
import nodes.FileNode;
import workflow.WorkflowInfo;
import workflowstore.WorkflowRepository;

public class WorkflowFile extends BaseFile implements FileNode {

    String path;
    /**
     * Null for instances built from a path only. getName and getLastModified then fall back to the
     * custom task string and 0.
     */
    WorkflowInfo workflow;

    public WorkflowFile(String path) {

        this.path = path;
    }

    public WorkflowFile(WorkflowInfo workflowInfo) {
        this.workflow = workflowInfo;
        path = workflow.path;
    }
    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getText() {
        return getName();
    }

    @Override
    public String getName() {
        return workflow != null ? workflow.title : ResourceHelper.getString(R.string.custom_task);
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public String getDisplayPath() {
        return getPath();
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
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
    public boolean isDir() {
        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public String getAbsolutePath() {
        return getPath();
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return workflow != null ? workflow.lastModified: 0L;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    /**
     * Lists all workflows whatever this node's path is, and the filter is not applied. The
     * listAllWorkflows option defaults to true; passing false drops runtime workflows.
     */
    @Override
    public List list(FileFilter filter, FileOptions option) {

        boolean showRuntime = true;
        if (option != null) {
            showRuntime = option.getBoolean("listAllWorkflows", true);
        }
        List<WorkflowInfo> all = WorkflowRepository.getWorkflows(null);
        List<FileNode> list = new ArrayList<>();
        for (WorkflowInfo wf: all) {
            if (wf.runtime && !showRuntime) continue;
            list.add(new WorkflowFile(wf));
        }
        return list;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        return false;
    }

    @Override
    public boolean mkdirs() {
        return false;
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean rename(String newName) {
        return false;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public void setLastModified(long time) {

    }

    /**
     * Derived from the workflow's title followed by its path. For example, title "A" and path "p"
     * hash the string "Ap".
     */
    @Override
    public long getChildId() {
        return (workflow.title + workflow.path).hashCode();
    }

    /**
     * Two entries are equal when DrawableUtils.isEqual accepts their names. So distinct workflows
     * sharing a title, or any two path-only entries, compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || !(obj instanceof WorkflowFile))
            return false;
        WorkflowFile f = (WorkflowFile) obj;

        return DrawableUtils.isEqual(f.getName(), getName());
    }

}
