package app.listing;

import com.galnono.android.AppSettings;

import app.files.PathUtils2;
import app.vfs.BaseFile;
import sort.SortComparator;
import sortkey.SortKeyProvider;

/**
 * The order each file list is sorted in, kept in AppSettings under the list's sort key. Types
 * (SortDialog offers them in this order): 0 the entries' own order, 1 name A-Z, 2 name Z-A,
 * 3 modified newest first, 4 modified oldest first, 5 largest first, 6 smallest first,
 * 7 extension, 8 created newest first, 9 opened latest first, 10 path.
 */
public class SortSettings {

    public static int getSortType(String key) {
        return AppSettings.getInstance().getInt(key, 0);
    }

    public static void setSortType(String key, int type) {
        AppSettings.getInstance().putInt(key, type);
    }

    /** The comparator of the type saved under key. */
    public static SortComparator getComparator(String key) {
        final int type = getSortType(key);
        return new SortComparator(type == 2) {
            @Override
            public SortKeyProvider getSortKeyProvider() {
                return null;
            }

            @Override
            public int compare(Object o1, Object o2) {
                BaseFile a = (BaseFile) o1;
                BaseFile b = (BaseFile) o2;
                switch (type) {
                    case 0: return Integer.compare(a.getDefaultOrderValue(), b.getDefaultOrderValue());
                    case 3: return Long.compare(b.getLastModified(), a.getLastModified());
                    case 4: return Long.compare(a.getLastModified(), b.getLastModified());
                    case 5: return Long.compare(b.length(), a.length());
                    case 6: return Long.compare(a.length(), b.length());
                    case 7: return compareText(String.valueOf(PathUtils2.getExtension(a.getName())), String.valueOf(PathUtils2.getExtension(b.getName())));
                    case 8: return Long.compare(b.getCreatedTime(), a.getCreatedTime());
                    case 9: return Long.compare(b.getLastAccessed(), a.getLastAccessed());
                    case 10: return compareText(a.getPath(), b.getPath());
                    default: return compareText(getSortName(a), getSortName(b));
                }
            }
        };
    }
}
