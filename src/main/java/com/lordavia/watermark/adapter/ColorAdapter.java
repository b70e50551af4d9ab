/*
 * Drives an eight-cell picker in which cell 0 previews the current color and cells 1 to 7 are dots
 * with growing stroke widths. Exactly one cell at a time is marked selected, and moving the
 * selection refreshes only the two affected cells.
 */
package com.lordavia.watermark.adapter;

import android.graphics.Color;
import android.view.View;

import com.lordavia.watermark.R;
import com.lordavia.watermark.widget.DotView;

public class ColorAdapter extends ItemAdapter {
    private int color = Color.RED;
    /**
     * A value of -1 means nothing has been chosen yet; reads go through getSelectedIndex, which
     * maps it to 0.
     */
    protected int selectedIndex = -1;

    public ColorAdapter() {
        super();
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{
            R.layout.item_color,
            R.layout.item_dot};
    }

    @Override
    public int getViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public ItemHolder createHolder(View itemView, int viewType) {
        return new ItemHolder(itemView);
    }

    @Override
    public void bindHolder(ItemHolder holder, int position) {
        if (getViewType(position) == 0) {
            // The color cell is tinted with the stored color each time it binds.
            holder.itemView.findViewById(R.id.item_color).setBackgroundColor(color);
        }
        else if (holder.itemView instanceof DotView) {
            ((DotView)holder.itemView).setStrokeWidth(getStrokeWidth(position));
        }
        holder.itemView.setSelected(position == getSelectedIndex());
    }

    @Override
    public int getItemCount() {
        // Fixed count of one color cell plus seven dots; items held by the base adapter are not
        // consulted.
        return 8;
    }

    public int getColor() {
        return color;
    }

    public int getSelectedIndex() {
        return selectedIndex == -1 ? 0 : selectedIndex;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStrokeWidth(int position) {
        // Width starts at 2 for position 1 and grows by 5 per dot, so position 3 gives (3-1)*5+2 =
        // 12.
        return (position - 1) * 5 + 2;
    }

    public void setSelectedIndex(final int position) {
        if (position != selectedIndex) {
            // While no index is set, cell 0 shows as selected, so it is the one refreshed.
            int oldIndex = getSelectedIndex();
            selectedIndex = position;
            notifyItemChanged(oldIndex);
            // The newly chosen cell is redrawn as well, so the highlight moves without refreshing
            // the whole list.
            notifyItemChanged(selectedIndex);
        }
    }
}
