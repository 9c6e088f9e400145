package pageinfo;

/**
 * Where a page stands, handed back to it when it is shown again: its path and list position.
 */
public class PageInfo {
    public String path;
    public int position;
}
