package plugin;

import results.SearchResult;

/**
 * Receives search results, each delivered with a name.
 */
public interface Callback {
   void onResult(String name, SearchResult result);
}
