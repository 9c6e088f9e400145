package group;

/**
 * A source of list groups (a file list split under headers).
 */
public interface GroupSource {
    /** One group of a list. */
    class GroupItem {
    }
}
