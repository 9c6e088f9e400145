package app.shortcut;

/** A saved shortcut; type 1 is an app shortcut. */
public class Shortcut {
    public int type;
}
