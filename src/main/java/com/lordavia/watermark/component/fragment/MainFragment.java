/*
 * Home screen with gallery, camera, share, more, ad and tutorial buttons, most forwarded to the
 * host activity callback, plus a native ad on some store channels. initViews wires the buttons,
 * sets their visibility through updateButtons and a store channel check, and onClick dispatches by
 * view id.
 */
package com.lordavia.watermark.component.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.LordaViaAds;
import com.lordavia.ad.adapter.BaseNativeAd;
import com.lordavia.core.market.MarketNavigator;
import com.lordavia.watermark.R;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.BaseFragment;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    public final static Fragment newInstance() {
        return new MainFragment();
    }

    /**
     * The more button is always shown, share only on the store build, and the ad button only when
     * enableAd is false, the app is free and it is the store build. initViews passes false, so a
     * free store build shows the ad button.
     */
    private void updateButtons(boolean enableAd) {
        boolean free = MarketNavigator.getInstance().isFree();
        boolean google = MarketNavigator.getInstance().isGoogleStore();

        View moreButton = findView(R.id.btn_more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);
        View shareButton = findView(R.id.btn_share);
        if (google) {
            shareButton.setOnClickListener(MainFragment.this);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        View adButton = findView(R.id.btn_ad);
        if (!enableAd && free && google) {
            adButton.setVisibility(View.VISIBLE);
            adButton.setOnClickListener(MainFragment.this);
        } else {
            adButton.setVisibility(View.GONE);
        }
    }

    private void openTutorial() {
        // The app intent is tried first; when no app handles it startActivity throws
        // ActivityNotFoundException and the same video opens through its web address.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:BpUZpvw6nMU"));
        Intent intentUrl = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=BpUZpvw6nMU"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            startActivity(intentUrl);
        }
        FirebaseTracker.getInstance().trackEvent("观看视频教程",null);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        findView(R.id.btn_gallery).setOnClickListener(this);
        findView(R.id.btn_capture).setOnClickListener(this);
        View btnTutorial = findView(R.id.btn_tutorial);
        btnTutorial.setOnClickListener(this);
        updateButtons(false);

        setTransparentBackground();

        // track
        FirebaseTracker.getInstance().trackScreen(getActivity(),"主界面");

        // The tutorial button and the native ad share this channel check, so both appear only on
        // these two channels.
        if (MarketNavigator.getInstance().isGoogleStore() || MarketNavigator.getInstance().isHuaweiIntl()) {
            btnTutorial.setVisibility(View.VISIBLE);

            ViewGroup adContainer = findView(R.id.ad_container);
            // Layouts without an ad container skip the ad entirely.
            if (adContainer != null) {
                try {
                    String placeId = LordaViaAds.getInstance().getAdUnits("com.lordavia.ad.facebook.FacebookAds").getAdditionalId("native_showcase_get_more");
                    BaseNativeAd nativeAd = LordaViaAds.getInstance().getNativeAd("com.lordavia.ad.facebook.FacebookAds", getActivity(), placeId);
                    nativeAd.setAdTheme(1);
                    nativeAd.setNativeAdType(3);
                    nativeAd.loadNativeAd(adContainer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            btnTutorial.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_main;
    }

    @Override
    public void onClick(View v) {
        // With no host callback every button is ignored, including the ad and tutorial buttons
        // that do not use the callback.
        if (getActivityCallback() == null) {
            return;
        }
        if (v.getId() == R.id.btn_gallery) {
            getActivityCallback().pickPhoto(1);
        } else if (v.getId() == R.id.btn_capture) {
            getActivityCallback().onCameraRequested(4);
        } else if (v.getId() == R.id.btn_share) {
            getActivityCallback().onShareRequested();
        } else if (v.getId() == R.id.btn_more) {
            getActivityCallback().onShowMoreRequested();
        } else if (v.getId() == R.id.btn_ad) {
            // Shows an interstitial on demand and records the tap.
            LordaViaAds.getInstance().forceShowInterstitialAd(getActivity());
            FirebaseTracker.getInstance().trackEvent("Ad按钮",null);
        }else if(v.getId() == R.id.btn_tutorial){
            openTutorial();
        }
    }
}
