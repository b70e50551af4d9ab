/*
 * Lists watermark layers as rows with a thumbnail, a 1-based counter, a visibility eye and a
 * remove button. Items are LayerItem wrappers that pair a layer with its index. Clicks on the eye
 * or remove button are forwarded through the base adapter's item-child listener. Thumbnail height
 * depends on the layer type and is picked from two pixel heights computed once in the constructor.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.utils.AppInitializer;

import java.util.Locale;

public class LayerAdapter extends ItemAdapter {
    private View.OnClickListener clickListener=null;
    /**
     * Thumbnail heights in pixels: 48dp for type 0 layers and 96dp for all others, converted once
     * using the density of the construction context.
     */
    private int smallHeight=0,largeHeight=0;

    public LayerAdapter(Context context) {
        smallHeight=AppInitializer.dpToPx(context, 48.0F);
        largeHeight=AppInitializer.dpToPx(context, 96.0F);
        // One listener is shared by all rows; it reads itemClickListener at click time, so a
        // listener set after construction is still used.
        clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null) {itemClickListener.onItemChildClick(v);}
            }
        };
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{
            R.layout.item_layers
        };
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public ItemHolder createHolder(View itemView, int viewType) {
        return new LayerHolder(itemView);
    }

    @Override
    public void bindHolder(ItemHolder holder_, int position) {
        LayerHolder holder=(LayerHolder) holder_;
        LayerItem item = (LayerItem) getItem(position);
        Watermark layer = item.layer;

        // 非 0 类型的图层使用较高的缩略图
        RelativeLayout.LayoutParams thumbParam=(RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        if (layer.getType() != 0) {
            thumbParam.height=largeHeight;
        } else {
            thumbParam.height=smallHeight;
        }
        // The params are set back so the height change is applied; because rows are reused, both
        // branches assign a height.
        holder.thumbnail.setLayoutParams(thumbParam);

        holder.thumbnail.setImageBitmap(layer.getBitmap());
        holder.removeButton.setOnClickListener(clickListener);
        holder.eyeIcon.setOnClickListener(clickListener);
        // The counter comes from the stored position, not the adapter position, so stored position
        // 0 shows "1".
        holder.counterText.setText(String.format(Locale.getDefault(), "%d", item.position + 1));
        holder.eyeIcon.setSelected(layer.isVisible());
    }

    /**
     * Pairs a layer with the index shown in its counter; getItem results are cast to this type, so
     * items must be LayerItem instances.
     */
    public static final class LayerItem {
        int position;
        Watermark layer;

        public LayerItem(int position, Watermark layer) {
            this.position = position;
            this.layer = layer;
        }

        public Watermark getLayer() {
            return layer;
        }
    }

    private final class LayerHolder extends ItemHolder {
        private TextView counterText=(TextView)findView(R.id.tv_counter);
        private View eyeIcon=findView(R.id.img_eye);
        private ImageView thumbnail=(ImageView)findView(R.id.thumbnail);
        private View removeButton=findView(R.id.btn_remove);

        public LayerHolder(View itemView) {
            super(itemView);
        }
    }
}
