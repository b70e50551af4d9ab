package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.lordavia.watermark.provider.Resource;
import com.lordavia.watermark.provider.Thumbnail;
import com.squareup.picasso.Picasso;

/**
 * Photo rows: each Resource item's image goes into its PhotoHolder's thumbnail at imageWidth by
 * imageHeight, a MediaStore photo through its thumbnail and a file as it is; subclasses then bind
 * the rest of the row.
 */
public abstract class ImageAdapter2 extends ItemAdapter {
    /**
     * Subclasses may change these after construction; every bind applies them again.
     */
    protected int imageWidth;
    protected int imageHeight;
    private final Picasso picasso;

    public ImageAdapter2(Context context, int imageSize) {
        picasso = Picasso.with(context);
        imageWidth = imageSize;
        imageHeight = imageSize;
    }

    protected abstract void bindPhotoHolder(PhotoHolder holder, int position);

    @Override
    public void bindHolder(ItemHolder holder, int position) {
        if (holder instanceof PhotoHolder) {
            PhotoHolder photoHolder = (PhotoHolder) holder;
            Resource item = getItem(position);
            // Set on every bind because a recycled row may carry another size.
            ViewGroup.LayoutParams params = photoHolder.thumbnail.getLayoutParams();
            params.width = imageWidth;
            params.height = imageHeight;
            photoHolder.thumbnail.setLayoutParams(params);
            // A photo read from MediaStore has its id; saved files have none.
            String url = item instanceof Thumbnail && item.getId() > 0 ? ((Thumbnail) item).toThumbUrl() : item.getUrl();
            // Resized and cropped to the view's own size, so bitmap and view bounds match.
            picasso.load(url).resize(imageWidth, imageHeight).centerCrop().into(photoHolder.thumbnail);
            bindPhotoHolder(photoHolder, position);
        }
    }
}
