/*
 * Lists plain strings, one per row of item_text. Binding sets the text only when the row's root
 * view is a TextView and leaves other roots unchanged.
 */
package com.lordavia.watermark.adapter;

import android.view.View;
import android.widget.TextView;

import com.lordavia.watermark.R;

public class TextAdapter extends ItemAdapter {
    public TextAdapter() {
        super();
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public ItemHolder createHolder(View itemView, int viewType) {
        return new ItemHolder(itemView);
    }

    @Override
    public void bindHolder(ItemHolder holder, int position) {
        // The item is read as a String, so the items must be strings.
        String text = getItem(position);
        if (holder.itemView instanceof TextView) {
            ((TextView)holder.itemView).setText(text);
        }
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{
                R.layout.item_text
        };
    }
}
