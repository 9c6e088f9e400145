package extension;

/**
 * The extension (add-on) a host works with; PluginHost keeps one per main window.
 */
public class ExtensionHelper {
}
