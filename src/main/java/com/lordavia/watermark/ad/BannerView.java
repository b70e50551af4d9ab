/*
 * A View that accepts ad unit id, refresh, pause and resume calls, each with an empty body, so it
 * holds no ad state.
 */
package com.lordavia.watermark.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BannerView extends View {
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setAdUnitId(String mAdUnitId) {
    }

    public void refresh() {
    }
    public void pause(){
    }

    public void resume(){
    }
}
