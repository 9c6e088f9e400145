package sortkey;

/** Gives a comparator's sort keys; comparators without precomputed keys return none. */
public interface SortKeyProvider {
}
