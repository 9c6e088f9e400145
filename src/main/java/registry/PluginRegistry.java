package registry;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the built-in plug-ins (Plugin.PluginEntry), in the order they were made.
 */
public class PluginRegistry {
    public static final List items = new ArrayList();
}
