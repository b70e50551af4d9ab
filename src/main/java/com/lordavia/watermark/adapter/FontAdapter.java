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
    /**
     * Held as the item itself, so the == test keeps the selection on it as rows shift; a new list
     * of equal fonts loses it.
     */
    private FontItem selectedFont;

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
            // Clears the typeface a recycled row may carry over from a font entry.
            textView.setTypeface(null);
        } else {
            textView.setText(font.getName());
            textView.setTypeface(TextMark.createTypeface(context, font.getPath()));
        }
        // The local fonts row is never shown as selected.
        textView.setSelected(font != null && font == selectedFont);
    }

    /**
     * Selects the font at this position; the selection stays on that font when rows are inserted.
     */
    public void setSelectedPosition(int position) {
        selectedFont = getItem(position);
        notifyDataSetChanged();
    }

    /**
     * Selects the font with this path; an unknown or empty path selects none.
     */
    public void setSelectedFont(String path) {
        selectedFont = null;
        // An empty or null path skips the loop entirely; with duplicate paths the last match wins.
        for (int i = 0; i < getItemCount() && !TextUtils.isEmpty(path); i++) {
            FontItem font = getItem(i);
            if (font != null && path.equals(font.getPath())) {
                selectedFont = font;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @return the selected font's path, or null for the default font
     */
    public String getSelectedFont() {
        return selectedFont == null ? null : selectedFont.getPath();
    }
}
