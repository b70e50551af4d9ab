/*
 * Row holder that exposes the ad_container layout found in the inflated item view.
 */
package com.lordavia.watermark.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.watermark.R;

public class AdHolder extends ItemHolder {
    public LinearLayout adContainer=(LinearLayout) findView(R.id.ad_container);

    public AdHolder(View itemView) {
        super(itemView);
    }
}
