package plugin;

import java.util.List;

import results.LookupResult;

/**
 * Offers keyed lookups plus an untyped list of items.
 */
public interface DataSource {
   LookupResult lookup(String key);

   List getItems();
}
