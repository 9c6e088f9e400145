package callback;

/** The host of a plug-in's view: lets the plug-in close itself. */
public interface PluginListener {
    void dismiss();
}
