package com.lordavia.watermark.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.support.FontRepository.FontItem;

/**
 * The fonts to choose from, each name drawn in its own typeface; a null item opens the local font
 * picker.
 */
public class FontAdapter extends ItemAdapter {
    private final Context context;
    private int selectedPosition = -1;

    public FontAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_font};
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
        TextView textView = (TextView) holder.itemView;
        FontItem font = getItem(position);
        if (font == null) {
            textView.setText(R.string.local_fonts);
            textView.setTypeface(null);
        } else {
            textView.setText(font.getName());
            textView.setTypeface(TextMark.createTypeface(context, font.getPath()));
        }
        textView.setSelected(position == selectedPosition);
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    /**
     * Selects the font with this path; an unknown or empty path selects none.
     */
    public void setSelectedFont(String path) {
        selectedPosition = -1;
        for (int i = 0; i < getItemCount() && !TextUtils.isEmpty(path); i++) {
            FontItem font = getItem(i);
            if (font != null && path.equals(font.getPath())) {
                selectedPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @return the selected font's path, or null for the default font
     */
    public String getSelectedFont() {
        if (selectedPosition < 0 || selectedPosition >= getItemCount()) {
            return null;
        }
        FontItem font = getItem(selectedPosition);
        return font == null ? null : font.getPath();
    }
}
