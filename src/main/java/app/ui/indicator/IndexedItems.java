/*
 * Declares a positional collection that reports its item count and a size for the item at a given
 * position.
 */
package app.ui.indicator;

public interface IndexedItems {
    int getItemSize(int pos);
    int getCount();
}
