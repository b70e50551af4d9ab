/*
 * Shows sticker thumbnails that Picasso loads into square cells of a given pixel size. Each cell
 * is laid out at that size, while the image is decoded at no more than 160px and centered inside.
 * Items with a positive position get padding, and visible items are dimmed and show an unlock
 * icon.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordavia.watermark.R;
import com.lordavia.watermark.provider.StickerResource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class StickerAdapter extends ItemAdapter {
    private int thumbSize=0;
    protected int size=0;
    protected Picasso picasso;
    /**
     * When false, loads skip Picasso's fade-in; this is set by the three-argument constructor.
     */
    protected boolean fadeEnabled = true;

    public StickerAdapter(Context context, int size) {
        super();
        this.size=size;
        picasso=Picasso.with(context);
        // Decoding is capped at 160px.
        thumbSize=this.size <= 160 ? this.size : 160;
    }

    public StickerAdapter(Context context, int size, boolean fadeEnabled) {
        this(context,size);
        this.fadeEnabled = fadeEnabled;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{
                R.layout.item_photo_sticker
        };
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public ItemHolder createHolder(View itemView, int viewType) {
        return new StickerHolder(itemView);
    }

    @Override
    public void bindHolder(ItemHolder holder_, int position) {
        StickerHolder holder = (StickerHolder) holder_;
        StickerResource res = (StickerResource) getItem(position);
        String path=res.getPath();
        // A recycled row loses the 20px padding for position 0 items.
        if (res.getPosition() > 0) {
            holder.thumbnail.setPadding(20, 20, 20, 20);
        } else {
            holder.thumbnail.setPadding(0, 0, 0, 0);
        }
        // Fresh params on each bind make the cell size by size; a size of 200 gives a 200px cell
        // showing an image decoded to fit 160 by 160.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(size,size);
        holder.thumbnail.setLayoutParams(params);
        RequestCreator requestCreator = picasso.load(path).resize(thumbSize, thumbSize).centerInside();
        if (!fadeEnabled) requestCreator.noFade();
        requestCreator.into(holder.thumbnail);
        // Alpha and icon visibility are set on each bind, so a recycled cell does not keep the
        // previous item's state.
        holder.thumbnail.setAlpha(res.isVisible() ? 0.5f : 1f);
        holder.unlockIcon.setAlpha(res.isVisible() ? 0.9f : 1f);
        holder.unlockIcon.setVisibility(res.isVisible() ? View.VISIBLE : View.GONE);
    }

    private final class StickerHolder extends ItemHolder {
        ImageView thumbnail=(ImageView)findView(R.id.thumbnail);
        View unlockIcon=findView(R.id.img_unlock);

        StickerHolder(View itemView) { super(itemView); }
    }
}
