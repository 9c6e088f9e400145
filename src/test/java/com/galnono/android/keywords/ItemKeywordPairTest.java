package com.galnono.android.keywords;

import static org.junit.Assert.assertEquals;

import com.galnono.android.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemKeywordPairTest {
    @Before
    public void setUp() {
        App.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void addRenameDeleteKeywords() {
        ItemKeywordPair.addPair(ItemKeywordPair.TYPE_NOTE_ITEM, 5, "work");
        ItemKeywordPair.addPair(ItemKeywordPair.TYPE_NOTE_ITEM, 5, "work");
        ItemKeywordPair.addPair(ItemKeywordPair.TYPE_NOTE_ITEM, 6, "home");
        ItemKeywordPair.addPair(ItemKeywordPair.TYPE_CLIPBOARD_ITEM, 5, "clip");
        assertEquals(2, ItemKeywordPair.getKeywords(ItemKeywordPair.TYPE_NOTE_ITEM).size());
        assertEquals(1, ItemKeywordPair.getKeywords(ItemKeywordPair.TYPE_NOTE_ITEM, 5).size());

        ItemKeywordPair.renameKeyword(ItemKeywordPair.TYPE_NOTE_ITEM, "work", "job");
        assertEquals("job", ItemKeywordPair.getKeywords(ItemKeywordPair.TYPE_NOTE_ITEM, 5).get(0).keyword);

        ItemKeywordPair.deleteItemKeyword(ItemKeywordPair.TYPE_NOTE_ITEM, 5, "job");
        assertEquals(0, ItemKeywordPair.getKeywords(ItemKeywordPair.TYPE_NOTE_ITEM, 5).size());
        assertEquals(1, ItemKeywordPair.getKeywords(ItemKeywordPair.TYPE_CLIPBOARD_ITEM).size());
    }
}
