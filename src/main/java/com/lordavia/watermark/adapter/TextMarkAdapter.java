/*
 * Lists text marks, each drawn in its own font, with remove and edit icons whose clicks go to the
 * base adapter's item-child listener. In editable mode the text is centered without padding;
 * otherwise colors are chosen for a preview. The preview background colors are read from resources
 * once, in the constructor.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.provider.TextMark;

public class TextMarkAdapter extends ItemAdapter {
    private Context context;
    private boolean editable=false;
    private View.OnClickListener clickListener;
    /**
     * Preview backdrops used behind marks that have no background of their own.
     */
    private int darkBackground=0, lightBackground = 0;

    public TextMarkAdapter(Context context, boolean editable) {
        this.context=context;
        this.editable=editable;
        // The listener reads itemClickListener at click time and passes on the clicked icon view.
        clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null) {
                    itemClickListener.onItemChildClick(v);
                }
            }
        };

        darkBackground = ResourcesCompat.getColor(context.getResources(), R.color.preview_mark_background_dark, null);
        lightBackground = ResourcesCompat.getColor(context.getResources(), R.color.preview_mark_background_light, null);
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{
            R.layout.item_text_mark_edit
        };
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public ItemHolder createHolder(View itemView, int viewType) {
        return new TextMarkHolder(itemView);
    }

    @Override
    public void bindHolder(ItemHolder holder_, int position) {
        TextMarkHolder holder=(TextMarkHolder) holder_;
        holder.removeIcon.setOnClickListener(clickListener);
        holder.editIcon.setOnClickListener(clickListener);

        TextView textView = holder.textView;
        if (editable) {
            textView.setPadding(0, 0, 0, 0);
            textView.setGravity(Gravity.CENTER);
        }
        TextMark textMark=(TextMark) getItem(position);
        textView.setText(textMark.getText());

        // 添加文字背景
        if (!editable) {
            // A mark with its own background keeps both of its colors. Otherwise, non-white text
            // gets the dark backdrop when com.flask.colorpicker.d.b of the text color is at least
            // 0.8, and the light backdrop when it is not.
            if (textMark.hasBackground()) {
                textView.setTextColor(textMark.getTextColor());
                textView.setBackgroundColor(textMark.getBackgroundColor());
            } else if (textMark.getTextColor() != Color.WHITE) {
                textView.setTextColor(textMark.getTextColor());
                textView.setBackgroundColor(com.flask.colorpicker.d.b(textMark.getTextColor()) >= 0.8 ? darkBackground : lightBackground);
            } else {
                // White text without a background is drawn in dark gray on a transparent
                // background instead.
                textView.setTextColor(Color.DKGRAY);
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // 设置字体
        textView.setTypeface(TextMark.createTypeface(context, textMark.getFontPath()));

        // Remove shows only for deletable marks and edit only for editable ones.
        holder.removeIcon.setVisibility(!textMark.isDeletable() ? View.GONE : View.VISIBLE);
        holder.editIcon.setVisibility(!textMark.isInteractive() ? View.GONE : View.VISIBLE);
    }

    private final class TextMarkHolder extends ItemHolder {
        TextView textView;
        View removeIcon;
        View editIcon;

        TextMarkHolder(View itemView) {
            super(itemView);
            // The views are looked up in the constructor once per holder and reused on each bind.
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            removeIcon = itemView.findViewById(R.id.img_remove);
            editIcon = itemView.findViewById(R.id.img_edit);
        }
    }
}
