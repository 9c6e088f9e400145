package search;

/** Handed to a search plugin with a query; marks who receives that search's results. */
public interface SearchCallback {
}
