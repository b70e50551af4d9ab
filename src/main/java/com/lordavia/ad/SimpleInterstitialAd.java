package com.lordavia.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.lordavia.ad.adapter.BaseInterstitialAd;

/**
 * Ad stand-in: the interstitial used when no ad network serves, which is always the case in this
 * build. Showing it shows nothing.
 */
public class SimpleInterstitialAd extends BaseInterstitialAd {
    /**
     * The activity and id are ignored; adAppId stays null until setAdAppId is called.
     */
    public SimpleInterstitialAd(Activity activity, String adId) {
    }

    @Override
    public void show(RelativeLayout container) {
    }
}
