package plugin;

import org.commonmark.node.Node;

/**
 * Receives text content to be parsed inline into a node.
 */
public interface Callback {
   void onResult(String content, Node node);
}
