package com.galnono.android.widget;

/** One tag shown in a tag group. */
public class TagItem {
    public final String text;

    public TagItem(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
