/*
 * Shows photos in a portrait 3:4 frame, where each photo has a delete button and a null item
 * renders as an add tile. Binding first runs the parent's binding and then sizes the add tile.
 * Photo rows tag their delete button with the row position, so the view forwarded to the
 * item-child listener carries that position under tag_position.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordavia.watermark.R;

public class PhotoGestureAdapter extends ImageAdapter2 {
    private View.OnClickListener deleteClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener!=null) {
                itemClickListener.onItemChildClick(v);
            }
        }
    };

    public PhotoGestureAdapter(Context context, int imageSize) {
        super(context, imageSize);
        // Height is derived from the width at a 4:3 ratio, so a width of 300 gives a height of
        // 400.
        imageHeight= imageWidth * 4 / 3;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{
                R.layout.item_photo_gesture,
                R.layout.item_photo_gesture_add
        };
    }

    @Override
    public int getViewType(int position) {
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public ItemHolder createHolder(View itemView, int viewType) {
        return viewType == 0 ? new PhotoHolder(itemView) : new ItemHolder(itemView);
    }

    @Override
    public void bindHolder(ItemHolder holder, int position) {
        super.bindHolder(holder, position);
        // The add tile's thumbnail is resized to the same frame as the photos.
        if (getItemViewType(position) != 0) {
            View container=holder.itemView.findViewById(R.id.thumbnail);
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams )container.getLayoutParams();
            params.width=imageWidth;
            params.height=imageHeight;
            container.setLayoutParams(params);
        }
    }

    @Override
    protected void bindPhotoHolder(PhotoHolder holder, int position) {
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setTag(R.id.tag_position, position);
        holder.deleteButton.setOnClickListener(deleteClickListener);
    }
}
