/*
 * Stores the application id a banner belongs to and leaves loading a unit, resuming and destroying
 * to each network's subclass; this class only keeps the id and reads it back.
 */
package com.lordavia.ad.adapter;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner ad view, added to the screen's banner container.
 */
public abstract class BaseBannerView extends FrameLayout implements IAppAd {
    private String adAppId;

    public BaseBannerView(Context context) {
        super(context);
    }

    @Override
    public String getAdAppId() {
        return adAppId;
    }

    @Override
    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public abstract void load(String adUnitId);

    public abstract void resume();

    public abstract void destroy();
}
