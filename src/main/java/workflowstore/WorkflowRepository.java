package workflowstore;

import com.galnono.android.AppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import workflow.WorkflowInfo;

/**
 * The saved workflows: one file each under the workflows folder of the app's root, in group
 * folders (a group "a/b" is the folder workflows/a/b; top-level workflows are in DEFAULT_GROUP).
 */
public class WorkflowRepository {

    public static final String DEFAULT_GROUP = "default";

    public static File getRootDir() {
        return new File(AppPaths.appRootDir, "workflows");
    }

    /** The groups directly inside group ("" or "/" for the top), as paths relative to the top. */
    public static List<String> getSubGroups(String group) {
        String g = group == null ? "" : group.replaceAll("^/+|/+$", "");
        File[] dirs = new File(getRootDir(), g).listFiles(File::isDirectory);
        if (dirs == null) {
            return null;
        }
        Arrays.sort(dirs);
        List<String> ret = new ArrayList<>();
        for (File d : dirs) {
            ret.add(g.isEmpty() ? d.getName() : g + "/" + d.getName());
        }
        return ret;
    }

    /** Every saved workflow of group (all groups when null). */
    public static List<WorkflowInfo> getWorkflows(String group) {
        List<WorkflowInfo> ret = new ArrayList<>();
        collect(group == null ? getRootDir() : new File(getRootDir(), group), ret);
        return ret;
    }

    private static void collect(File dir, List<WorkflowInfo> ret) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, ret);
            } else {
                WorkflowInfo w = new WorkflowInfo();
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                w.id = dot > 0 ? name.substring(0, dot) : name;
                w.title = w.id;
                w.path = f.getAbsolutePath();
                w.lastModified = f.lastModified();
                ret.add(w);
            }
        }
    }

    /** "workflow" when text names a saved workflow, else "text". */
    public static String getType(String text) {
        for (WorkflowInfo w : getWorkflows(null)) {
            if (w.title.equals(text)) {
                return "workflow";
            }
        }
        return "text";
    }
}
