/*
 * Holds the app-wide flags that every AdBaseActivity reads and writes in onStart and onStop to
 * decide when to pop a rate dialog or an interstitial. Keeping them here lets them outlive any
 * single activity. onCreate registers a listener that sets interstitialRequested whenever the ads
 * singleton reports a request.
 */
package com.lordavia.core;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.lordavia.ad.LordaViaAds;

public class AdApplication extends MultiDexApplication {


    private boolean interstitialRequested = false; //插页广告请求过后置为true，回到前台时跳过一次延迟弹出

    public void setInterstitialRequested(boolean interstitialRequested) {
        this.interstitialRequested = interstitialRequested;
    }

    public boolean getInterstitialRequested() {
        return interstitialRequested;
    }

    private boolean background = false;

    public void markBackground() {
        this.background = true;
    }

    public boolean getBackground() {
        return background;
    }

    public void clearBackground() {
        this.background = false;
    }

    /**
     * Set by each start and cleared by any in-app stop. A delayed popup checks it when it runs and
     * gives up if it is false.
     */
    private boolean popupPending = false;

    public void markPopupPending() {
        this.popupPending = true;
    }

    private boolean stopMarked;

    public void markStopped() {
        // Clearing the pending flag here is what cancels a popup that another activity has already
        // posted.
        this.popupPending = false;
        this.stopMarked = true;
    }

    public boolean getPopupPending() {
        return this.popupPending;
    }

    public boolean getStopMarked() {
        return this.stopMarked;
    }

    //重置所有状态
    public void resetState() {
        Log.d("AdBaseActivity app", "ad base application reset- skip for some activity");
        this.popupPending = false;
        this.background = false;
        this.stopMarked = false;
        this.interstitialRequested = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LordaViaAds.getInstance().setInterstitialAdRequestListener(new LordaViaAds.OnInterstitialAdRequestListener() {
            @Override
            public void onRequested() {
                interstitialRequested = true;
            }
        });
    }
}
