package callback;

/** A plug-in's content as the main window holds it. */
public interface ContentHolder {
}
