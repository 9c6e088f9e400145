package plugin;

import org.commonmark.node.Node;

/**
 * Receives search results, each delivered with a name.
 */
public interface Callback {
   void onResult(String name, Node result);
}
