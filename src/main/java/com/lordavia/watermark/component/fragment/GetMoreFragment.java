/*
 * Shows extra options: rating, and on some store channels a coupon page, a store link to the pro
 * package and a publisher page, plus one native ad in its container. initViews sets button
 * visibility from the store flags and loads the ad, and onClick routes every button to its action
 * by view id.
 */
package com.lordavia.watermark.component.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.ad.LordaViaAds;
import com.lordavia.ad.adapter.BaseNativeAd;
import com.lordavia.core.market.MarketNavigator;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.watermark.R;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.BaseFragment;

public class GetMoreFragment extends BaseFragment implements View.OnClickListener {

    public final static Fragment newInstance() {
        return new GetMoreFragment();
    }


    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        TextView titleApp = findView(R.id.action_title);
        titleApp.setText(R.string.get_more);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        View couponBtn = findView(R.id.btn_request_coupon);
        View directBtn = findView(R.id.btn_download_directly);
        View appBtn = findView(R.id.btn_get_more_app);

        // Three cases: a free store build shows all three optional buttons, a paid store build
        // shows only the more-apps button, and any other build hides all three. The rate button is
        // not touched here, so it keeps its layout visibility.
        boolean isGoogle = MarketNavigator.getInstance().isGoogleStore();
        boolean isFree = MarketNavigator.getInstance().isFree();
        if (isGoogle && isFree) {
            directBtn.setVisibility(View.VISIBLE);
            appBtn.setVisibility(View.VISIBLE);
            couponBtn.setVisibility(View.VISIBLE);
        } else if (isGoogle) {
            directBtn.setVisibility(View.GONE);
            appBtn.setVisibility(View.VISIBLE);
            couponBtn.setVisibility(View.GONE);
        } else {
            directBtn.setVisibility(View.GONE);
            appBtn.setVisibility(View.GONE);
            couponBtn.setVisibility(View.GONE);
        }
        // Listeners are set on hidden buttons as well; a view that is gone receives no taps.
        couponBtn.setOnClickListener(this);
        directBtn.setOnClickListener(this);
        appBtn.setOnClickListener(this);
        findView(R.id.btn_rate).setOnClickListener(this);

        ViewGroup adContainer = findView(R.id.ad_container);
        LordaViaAds lordaViaAds = LordaViaAds.getInstance();
        // Any exception while building or loading the ad is printed and ignored, so the rest of
        // the screen and its tracking still come up.
        try {
            BaseNativeAd nativeAd;
            // Same channel split as the album list: these two channels use a named network's
            // placement, other builds use the default native unit.
            if (MarketNavigator.getInstance().isGoogleStore() || MarketNavigator.getInstance().isHuaweiIntl()) {
                String placeId = lordaViaAds.getAdUnits("com.lordavia.ad.facebook.FacebookAds").getAdditionalId("native_showcase_get_more");
                nativeAd = lordaViaAds.getNativeAdShowcase("com.lordavia.ad.facebook.FacebookAds", getActivity(), placeId);
            } else {
                String placeId = lordaViaAds.getAdUnits().getNativeId();
                nativeAd = lordaViaAds.getNativeAdShowcase(getActivity(), placeId);
            }
            nativeAd.loadNativeAd(adContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // track
        FirebaseTracker.getInstance().trackScreen(getActivity(),"获取更多");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_get_more;
    }


    @Override
    public void onClick(View v) {
        // An id that matches none of the four buttons does nothing.
        if (v.getId() == R.id.btn_request_coupon) {
            // Opens the coupon page in whatever app handles web links.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://watermark.example/"));
            startActivity(browserIntent);
        } else if (v.getId() == R.id.btn_download_directly) {
            MarketNavigator.getInstance().openStore(getContext(), "com.lordavia.photo.watermark.pro");
        } else if (v.getId() == R.id.btn_get_more_app) {
            MarketNavigator.getInstance().openPublisherPage(getContext(), "M.T Player");
        } else if (v.getId() == R.id.btn_rate) {
            RateHelper.rateApp(getActivity());
        }
    }


}
