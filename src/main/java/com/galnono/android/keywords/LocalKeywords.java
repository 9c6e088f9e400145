package com.galnono.android.keywords;

import com.galnono.android.simpleorm.DbRecord;

import java.util.List;

/** One keyword (a tag for clipboard and note items), stored once and linked by ItemKeywordPair. */
public class LocalKeywords extends DbRecord {
    public String keyword;

    /** The row of this keyword, created when it does not exist yet. */
    public static LocalKeywords addKeyword(String keyword) {
        LocalKeywords item = getItem(keyword);
        if (item == null) {
            item = new LocalKeywords();
            item.keyword = keyword;
            item.save();
        }
        return item;
    }

    public static LocalKeywords getItem(String keyword) {
        List<LocalKeywords> res = query(LocalKeywords.class, false, "keyword=?", new String[]{keyword}, null, null, null, "1", null);
        return res.isEmpty() ? null : res.get(0);
    }

    public static LocalKeywords getItemById(long id) {
        List<LocalKeywords> res = query(LocalKeywords.class, false, "id=?", new String[]{String.valueOf(id)}, null, null, null, "1", null);
        return res.isEmpty() ? null : res.get(0);
    }

    /** Two loads of the same row are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof LocalKeywords && ((LocalKeywords) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId());
    }
}
