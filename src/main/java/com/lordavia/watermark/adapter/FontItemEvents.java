package com.lordavia.watermark.adapter;

import android.view.View;

/**
 * Row events of the list adapters.
 */
public final class FontItemEvents {
    private FontItemEvents() {
    }

    public interface OnItemClickListener {
        /**
         * position is the row's adapter position at the moment of the tap.
         */
        void onItemClick(View view, int position);
    }
}
