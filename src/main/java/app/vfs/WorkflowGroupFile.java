package app.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import app.filter.FileFilter;
import nodes.FileNode;
import workflowstore.WorkflowRepository;

public class WorkflowGroupFile extends BaseFile implements FileNode {

    String path;

    public WorkflowGroupFile(String path) {
        this.path = path;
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
    public long getChildId() {
        String groupName = path.substring("workflow://".length());
        if (DrawableUtils.isEmpty(groupName) || groupName.equalsIgnoreCase("/"))
            groupName = WorkflowRepository.DEFAULT_GROUP;
        return groupName.hashCode();
    }

    @Override
    public String getName() {
        String groupName = path.substring("workflow://".length());
        if (DrawableUtils.isEmpty(groupName) || groupName.equalsIgnoreCase("/"))
            return ResourceHelper.getString(R.string.custom_task);
        return PathUtils2.getName(groupName);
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
        return true;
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
        return 0;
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
     * Each returned string is used as a full group path after the prefix; it is not joined to this
     * node's path. A null result from the repository is passed on as null, not as an empty list,
     * and the filter is not applied.
     */
    @Override
    public List list(FileFilter filter, FileOptions option) {
        List<String> all = WorkflowRepository.getSubGroups(path.substring("workflow://".length()));
        if (all == null)
            return null;
        List<FileNode> list = new ArrayList<>();
        for (int i=0; i<all.size(); i++){
            list.add(new WorkflowGroupFile("workflow://"+all.get(i)));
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || !(obj instanceof WorkflowGroupFile))
            return false;
        WorkflowGroupFile f = (WorkflowGroupFile)obj;

        return DrawableUtils.isEqual(f.path, path) ;
    }

}
