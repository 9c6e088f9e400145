package nodes;

/**
 * A file shown as a node of a list: its title, its text line and the id of its child entry.
 */
public interface FileNode {
    String getTitle();

    String getText();

    long getChildId();
}
