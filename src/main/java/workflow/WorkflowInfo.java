package workflow;

/**
 * One saved workflow: its id, title, the file that holds it and when that file changed.
 */
public class WorkflowInfo {
    public String id;
    public String title;
    public String path;
    public long lastModified;
    /** True for a workflow built at run time rather than read from a file. */
    public boolean runtime;
}
