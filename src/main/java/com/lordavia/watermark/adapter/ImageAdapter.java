/*
 * Binds album rows in a RecyclerView. Each position's item picks one of three view types, which
 * ItemAdapter inflates by indexing getLayoutIds. bindHolder loads a photo row's thumbnail through
 * Picasso, and hands an ad row's container to the native ad list adapter set from outside.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordavia.ad.adapter.BaseNativeAdListAdapter;
import com.lordavia.watermark.R;
import com.lordavia.watermark.provider.ImageResource;
import com.squareup.picasso.Picasso;

/**
 * Album rows: the album's newest photo, its name and its photo count. An ad entry shows the
 * native ad list's ad, and a null entry the footer.
 */
public class ImageAdapter extends ItemAdapter {
    private final Picasso picasso;
    /**
     * The square side in pixels that every album thumbnail is resized and centre-cropped to, read
     * once from a dimension resource.
     */
    private final int thumbSize;
    /**
     * May stay null; ad rows then bind nothing.
     */
    private BaseNativeAdListAdapter nativeAdListAdapter;

    public ImageAdapter(Context context) {
        picasso = Picasso.with(context);
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.album_thumb_size);
    }

    public void setNativeAdListAdapter(BaseNativeAdListAdapter nativeAdListAdapter) {
        this.nativeAdListAdapter = nativeAdListAdapter;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{
                R.layout.item_album,
                R.layout.item_album_ad,
                R.layout.layout_banner_footer
        };
    }

    @Override
    public int getViewType(int position) {
        ImageResource item = getItem(position);
        // The null check must come before isAd, because a null item is the footer. The returned
        // numbers index the array from getLayoutIds.
        return item == null ? 2 : item.isAd() ? 1 : 0;
    }

    @Override
    public ItemHolder createHolder(View itemView, int viewType) {
        // The footer gets a plain ItemHolder because it has nothing to bind.
        return viewType == 0 ? new PhotoHolder(itemView) : viewType == 1 ? new AdHolder(itemView) : new ItemHolder(itemView);
    }

    @Override
    public void bindHolder(ItemHolder holder, int position) {
        if (holder instanceof PhotoHolder) {
            ImageResource album = getItem(position);
            // The counter is set from getIndex() as a string, because setText(int) would treat the
            // number as a resource id.
            picasso.load(album.getThumbnail().toThumbUrl()).resize(thumbSize, thumbSize).centerCrop()
                    .into(((PhotoHolder) holder).thumbnail);
            ((TextView) holder.findView(R.id.name)).setText(album.getLabel());
            ((TextView) holder.findView(R.id.tv_counter)).setText(String.valueOf(album.getIndex()));
        } else if (holder instanceof AdHolder && nativeAdListAdapter != null) {
            // Asks for one ad in this row's container on each bind.
            nativeAdListAdapter.renderAd(((AdHolder) holder).adContainer, 1);
        }
    }
}
