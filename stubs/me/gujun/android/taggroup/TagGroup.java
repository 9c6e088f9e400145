package me.gujun.android.taggroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.widget.TagItem;

import java.util.List;

/**
 * Stands for the (modified) AndroidTagGroup view, an AAR not served here: a row of tag labels,
 * with only the members the project calls. z() clears the group.
 */
public class TagGroup extends LinearLayout {

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTags(List<TagItem> tags) {
        removeAllViews();
        for (TagItem tag : tags) {
            TextView v = new TextView(getContext());
            v.setText(tag.text);
            v.setPadding(8, 2, 8, 2);
            addView(v);
        }
    }

    public void z() {
        removeAllViews();
    }
}
