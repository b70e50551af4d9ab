package com.lordavia.watermark.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of an ItemAdapter.
 */
public class ItemHolder extends RecyclerView.ViewHolder {
    public ItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * @return the row's view with this id, or null
     */
    public View findView(int id) {
        // Searches the row on every call; nothing is cached.
        return itemView.findViewById(id);
    }
}
