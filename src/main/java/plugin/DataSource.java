/*
 * Supplies link reference definitions by key and a raw item list.
 */
package plugin;

import java.util.List;

import org.commonmark.node.LinkReferenceDefinition;

public interface DataSource {
   LinkReferenceDefinition lookup(String key);

   List getItems();
}
