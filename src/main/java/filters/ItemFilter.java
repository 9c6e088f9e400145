package filters;

/**
 * Filter for the items the main window lists; FVMainUIService.applyFilter applies it to the
 * current page.
 */
public interface ItemFilter {
    boolean accept(Object item);
}
