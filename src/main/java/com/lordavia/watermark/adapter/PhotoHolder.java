/*
 * Holds the views of one photo cell: the thumbnail plus checked, png and delete markers that
 * adapters show or hide.
 */
package com.lordavia.watermark.adapter;

import android.view.View;
import android.widget.ImageView;

import com.lordavia.watermark.R;

public class PhotoHolder extends ItemHolder {
    public ImageView thumbnail=(ImageView)findView(R.id.thumbnail);
    public View checkedIcon=findView(R.id.img_checked);
    public View pngIcon=findView(R.id.tv_png);
    public View deleteButton=findView(R.id.img_delete);

    public PhotoHolder(View itemView) {
        super(itemView);
    }
}
