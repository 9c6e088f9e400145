package me.gujun.android.taggroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.widget.TagItem;

import java.util.List;

/**
 * Stands for the (modified) AndroidTagGroup view, an AAR not served here: a row of tag labels
 * (light chips), with only the members the project calls. z() clears the group; a tap on a tag
 * hands its text to the OnTagClickListener.
 */
public class TagGroup extends LinearLayout {
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTags(List<TagItem> tags) {
        removeAllViews();
        for (TagItem tag : tags) {
            TextView v = new TextView(getContext());
            v.setText(tag.text);
            v.setPadding(16, 6, 16, 6);
            v.setTextColor(0xFF1A237E);
            v.setBackgroundColor(0xFFE8EAF6);
            v.setOnClickListener(view -> {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tag.text);
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 12;
            addView(v, lp);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void z() {
        removeAllViews();
    }
}
