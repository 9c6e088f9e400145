/*
 * RecyclerView adapter that shows keywords as a row of small chip TextViews and tracks one
 * selected position. setItems copies the given keywords and sets the selection. Each bind stores
 * the position in the view's tag and highlights the selected chip. The shared click listener reads
 * the tag, moves the selection, redraws every item and passes the position and keyword to the
 * registered DataCallback.
 */
package com.galnono.android.keywords;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import callback.DataCallback;

import java.util.ArrayList;
import java.util.List;

import app.files.ResourceHelper;
import app.files.DimenUtils;
import com.galnono.android.galnono.fvfile.R;

public class LocalKeywordsAdapter extends RecyclerView.Adapter<LocalKeywordsAdapter.ViewHolder> {
    List<LocalKeywords> items;
    DataCallback itemClickListener = null;
    /**
     * Starts at 0, so the first chip is highlighted until setItems or a click changes it.
     */
    int selectedPosition = 0;
    public LocalKeywordsAdapter(){
        items = new ArrayList<>();
    }

    /**
     * Builds one chip: a single line capped at 80dp wide, with padding of 8 and 4 raw pixels and
     * the card background. It is static so other screens can make the same chip outside the
     * adapter.
     */
    public static View createKeywordView(Context context, String text, int textSizePx) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(ResourceHelper.getColor(R.color.text_clipboard_item));
        textView.setTextSize(textSizePx);
        textView.setSingleLine(true);
        textView.setPadding(8, 4, 8, 4);
        textView.setMaxWidth(DimenUtils.dp(80));
        textView.setIncludeFontPadding(false);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setBackground(ResourceHelper.getDrawable(R.drawable.card_bg));
        textView.setWillNotDraw(false);
        return textView;
    }

    @Override
    public LocalKeywordsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder starts with empty text. Text, tag and highlight are filled in
        // onBindViewHolder.
        return new LocalKeywordsAdapter.ViewHolder(createKeywordView(parent.getContext(), "", DimenUtils.dp(4)));
    }

    @Override
    public void onBindViewHolder(LocalKeywordsAdapter.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        textView.setText(items.get(position).keyword);
        // The position tag is how the shared clickListener knows which item was tapped.
        textView.setTag(position);
        // The background is set on every bind because views are recycled. Without the else branch,
        // a reused view would keep an old highlight.
        if (position == selectedPosition) {
            textView.setBackground(ResourceHelper.getDrawable(R.drawable.image_select_bg));
        } else {
            textView.setBackground(ResourceHelper.getDrawable(R.drawable.card_bg));
        }
        textView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen. pos
     * is not checked; an out-of-range value highlights no chip.
     */
    public void setItems(List<LocalKeywords> items, int pos) {
        this.items.clear();
        this.items.addAll(items);
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public void setItemClickListener(DataCallback callback) {
        itemClickListener = callback;
    }

    // the view's tag holds its adapter position
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            // Ignores a tag outside the current list. Redrawing the whole set clears the old
            // highlight before the callback runs.
            if (pos >= 0 && pos < items.size()) {
                selectedPosition = pos;
                LocalKeywordsAdapter.this.notifyDataSetChanged();
                if (itemClickListener != null)
                    itemClickListener.onData(pos, items.get(pos));
            }
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
