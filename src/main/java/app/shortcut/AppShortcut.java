package app.shortcut;

/** A shortcut to an app's component, with the launch mode. */
public class AppShortcut extends Shortcut {
    public String packageName;
    public String className;
    public int mode;

    public AppShortcut() {
        type = 1;
    }
}
