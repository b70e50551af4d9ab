package com.lordavia.watermark;

import com.lordavia.ad.AdUnits;
import com.lordavia.ad.LordaViaAds;
import com.lordavia.core.AdApplication;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.support.ThumbnailRequestHandler;
import com.lordavia.watermark.utils.AppInitializer;
import com.squareup.picasso.Picasso;

/**
 * Sets up what every screen reads: the screen size, analytics, Picasso with the MediaStore
 * thumbnail handler, and the ad units. No ad network is in this build and ads stay off, so every
 * ad is a placeholder.
 */
public class WatermarkApplication extends AdApplication {
    @Override
    public void onCreate() {
        // Base setup runs before the app's own.
        super.onCreate();
        AppInitializer.initialize(this);
        FirebaseTracker.initialize(this);
        // Picasso's singleton can be set only once and before any Picasso.with call; a later
        // attempt throws.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .addRequestHandler(new ThumbnailRequestHandler(this))
                .build());
        LordaViaAds ads = LordaViaAds.getInstance();
        // Units are registered before initialize, which reads the application id through
        // getAdUnits().
        ads.addAdUnits(LordaViaAds.AD_ADMOB, new AdUnits("", "", "", ""));
        ads.addAdUnits(LordaViaAds.AD_FACEBOOK, new AdUnits("", "", "", ""));
        ads.initialize(this, ads.getAdUnits().getApplicationId());
    }
}
