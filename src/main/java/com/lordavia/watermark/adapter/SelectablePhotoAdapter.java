/*
 * Shows photos in a grid with a multi-select mode, where a null item renders as a banner footer.
 * Selection is kept as a set of adapter positions. Toggling changes the set, and binding shows the
 * check mark only while selection mode is on. Removing selected items deletes them through the
 * base adapter and then empties the set.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;

import com.lordavia.watermark.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectablePhotoAdapter extends ImageAdapter2 {
    /**
     * Holds positions, not items, so it matches the list only until the list changes;
     * removeSelected clears it after deleting.
     */
    protected Set<Integer> selectedPositions=new HashSet<>();
    private boolean selectionMode=false;

    public SelectablePhotoAdapter(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{
                R.layout.item_photo,
                R.layout.layout_banner_footer
        };
    }

    @Override
    protected void bindPhotoHolder(PhotoHolder holder, int position) {
        // The null check allows layouts that lack an img_checked view.
        if (holder.checkedIcon != null) {
            holder.checkedIcon.setVisibility(isSelectionMode() && selectedPositions.contains(position) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getViewType(int position) {
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public ItemHolder createHolder(View itemView, int viewType) {
        return viewType == 0 ? new PhotoHolder(itemView) : new ItemHolder(itemView);
    }

    public void setSelectionMode(boolean mode) {
        selectionMode=mode;
        // Leaving selection mode drops all marks, so they do not reappear the next time the mode
        // is entered.
        if (!isSelectionMode()) {
            selectedPositions.clear();
        }
    }

    /**
     * 是否处于多选模式
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    public <T> List<T> getSelectedItems() {
        List<T> list = new ArrayList<>();
        // The order follows the HashSet's iteration order, not the order of positions.
        Integer[] integers=selectedPositions.toArray(new Integer[selectedPositions.size()]);
        for(Integer i : integers) {
            list.add((T) getItem(i));
        }
        return list;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Only changes the set; no row is redrawn here.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
    }

    public void removeSelected() {
        List<Integer> integers = new ArrayList<>();
        integers.addAll(selectedPositions);

        // 排序，保证从左到右删除每一个元素
        Collections.sort(integers, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 - o2;
            }
        });

        // After each removal the later items shift left by one, so each sorted position is reduced
        // by the count already removed: positions 2 and 5 remove index 2, then index 4.
        int offset=0;
        for(Integer i : integers) {
            removeItem(i - offset);
            offset++;
        }
        selectedPositions.clear();
    }
}
