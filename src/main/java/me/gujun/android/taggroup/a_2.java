package me.gujun.android.taggroup;

/** An item a tag group shows as a tag (the text of its tag). */
public interface a_2 {
    CharSequence getTagText();
}
