package com.lordavia.ad.adapter;

import android.view.ViewGroup;

/**
 * A native ad that is loaded into a container view.
 */
public interface INativeAd extends IAppAd {
    void destroy();

    int getAdLayoutResId();

    void setAdLayoutResId(int adLayoutResId);

    /**
     * Callers must handle the declared Exception; failure can also arrive through
     * OnNativeAdViewLoaded.onFailed.
     */
    void loadNativeAd(ViewGroup nativeAdContainer) throws Exception;

    void pause();

    void resume();

    interface OnNativeAdViewLoaded {
        void onFailed(String message);

        /**
         * @param position the list position the ad went to, -1 when the whole list should refresh
         */
        void onLoaded(int position);
    }
}
