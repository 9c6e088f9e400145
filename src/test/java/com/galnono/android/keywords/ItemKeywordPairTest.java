package com.galnono.android.keywords;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void keywordChipsBindAndSelectOnTap() {
        ItemKeywordPair.addPair(ItemKeywordPair.TYPE_NOTE_ITEM, 5, "work");
        ItemKeywordPair.addPair(ItemKeywordPair.TYPE_NOTE_ITEM, 6, "home");
        LocalKeywordsAdapter adapter = new LocalKeywordsAdapter();
        List<Object> tapped = new ArrayList<>();
        adapter.setItemClickListener((pos, item) -> tapped.add(pos + " " + ((LocalKeywords) item).keyword));
        int[] refreshes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        adapter.setItems(ItemKeywordPair.getKeywords(ItemKeywordPair.TYPE_NOTE_ITEM), 0);
        // RecyclerView's own createViewHolder and bindViewHolder call the adapter's
        FrameLayout parent = new FrameLayout(App.context);
        LocalKeywordsAdapter.ViewHolder work = adapter.createViewHolder(parent, 0);
        LocalKeywordsAdapter.ViewHolder home = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(work, 0);
        adapter.bindViewHolder(home, 1);
        assertEquals("work", ((TextView) work.itemView).getText().toString());
        assertEquals(R.drawable.image_select_bg, shadowOf(work.itemView.getBackground()).getCreatedFromResId());

        home.itemView.performClick();
        assertEquals(List.of("1 home"), tapped);
        assertEquals(2, refreshes[0]);
        adapter.bindViewHolder(work, 0);
        adapter.bindViewHolder(home, 1);
        assertEquals(R.drawable.card_bg, shadowOf(work.itemView.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.image_select_bg, shadowOf(home.itemView.getBackground()).getCreatedFromResId());
    }
}
