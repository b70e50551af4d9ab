/*
 * Exercises the home-side rules under Robolectric, one scenario per test: when interstitial ads
 * may show, how ad lookups fall back to placeholder views, how channel strings map to store
 * numbers and store links, when rating counts as done, how the skip counter times out, and how
 * photo selection is kept and removed. Most tests build their own objects against the application
 * context. Some use the shared LordaViaAds and MarketNavigator instances, and their first
 * assertions expect those instances to start with ads off and on the default channel.
 */
package com.lordavia.watermark;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lordavia.ad.AdUnits;
import com.lordavia.ad.LordaViaAds;
import com.lordavia.ad.SimpleBannerView;
import com.lordavia.ad.SimpleInterstitialAd;
import com.lordavia.ad.SimpleNativeAd;
import com.lordavia.ad.adapter.BaseAds;
import com.lordavia.ad.adapter.BaseBannerView;
import com.lordavia.ad.adapter.BaseInterstitialAd;
import com.lordavia.ad.adapter.BaseNativeAd;
import com.lordavia.ad.adapter.BaseNativeAdListAdapter;
import com.lordavia.ad.adapter.BaseSplashAd;
import com.lordavia.core.market.MarketNavigator;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.watermark.adapter.SelectablePhotoAdapter;
import com.lordavia.watermark.provider.Resource;
import com.lordavia.watermark.widget.SkipCounterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest extends AppTestBase {
    /**
     * Application context from Robolectric, used for the rating checks, the skip counter and the
     * adapters built in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adsCountInterstitialsOnlyWhileShown() {
        // The shared instance, so the ask count and the show flag carry over from one call to the
        // next within this test.
        LordaViaAds ads = LordaViaAds.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Ads are still off here. This call does not advance the count: if it did, the third
        // counted ask would come two lines later and would already be true.
        assertFalse(ads.canInterstitialAdShowNext(activity));
        ads.setShowAd(true);
        // with frequency 3: false, false, then true until an interstitial is shown
        assertFalse(ads.canInterstitialAdShowNext(activity));
        assertFalse(ads.canInterstitialAdShowNext(activity));
        assertTrue(ads.canInterstitialAdShowNext(activity));
        // Asking again does not reset the count, so the answer stays true until an interstitial is
        // actually shown.
        assertTrue(ads.canInterstitialAdShowNext(activity));
        // Showing an interstitial restarts the count, so the next ask is false again.
        ads.forceShowInterstitialAd(activity);
        assertFalse(ads.canInterstitialAdShowNext(activity));
        // A frequency of 0 turns interstitials off even though ads are still enabled.
        ads.setInterstitialFrequency(0);
        assertFalse(ads.canInterstitialAdShowNext(activity));
    }

    @Test
    public void adsFallBackToPlaceholdersWithTheMainApplicationId() {
        // A fresh instance rather than the shared one, so the networks registered here stay local
        // to this test.
        LordaViaAds ads = new LordaViaAds();
        // The extra id stored under "banner_edit" is read back later through getAdUnits, which
        // shows that the first network's units are the ones returned.
        ads.addAdUnits(LordaViaAds.AD_ADMOB, new AdUnits("app-1", "b", "i", "n").addAdditionalId("banner_edit", "e"));
        // The second network has an app id but empty ad ids.
        ads.addAdUnits(LordaViaAds.AD_FACEBOOK, new AdUnits("app-2", "", "", ""));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // no network class is on the classpath, so initialize loads none
        ads.initialize(context, "app-1");
        ads.setShowAd(true);
        // No network class is loaded, so asking the second network for a banner gives a hidden
        // SimpleBannerView placeholder. The placeholder carries "app-1", the id passed to
        // initialize, not "app-2".
        BaseBannerView banner = ads.getBannerView(LordaViaAds.AD_FACEBOOK, context);
        assertTrue(banner instanceof SimpleBannerView);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("app-1", banner.getAdAppId());
        assertTrue(ads.getNativeAdShowcase(activity, "n") instanceof SimpleNativeAd);
        assertEquals("e", ads.getAdUnits().getAdditionalId("banner_edit"));
        // Ad names come back in the order the networks were registered.
        assertEquals(Arrays.asList(LordaViaAds.AD_ADMOB, LordaViaAds.AD_FACEBOOK), Arrays.asList(ads.getAdNames().toArray()));

        // a network that serves is used only while ads are shown
        final BaseInterstitialAd served = new SimpleInterstitialAd(activity, "i");
        // Registered under the first network's name. FakeNetwork returns the same ad for every id.
        ads.addAds(LordaViaAds.AD_ADMOB, new FakeNetwork(served));
        assertSame(served, ads.getInterstitialAd(activity, "i"));
        // An empty ad id gets something other than the served ad, even though FakeNetwork would
        // return it for any id.
        assertTrue(ads.getInterstitialAd(activity, "") != served);
        // a network that serves no list adapter falls back to the placeholder
        assertNotNull(ads.getNativeAdListAdapter(activity, "n"));
        ads.setShowAd(false);
        // With ads switched off, the lookup no longer returns the network's ad.
        assertTrue(ads.getInterstitialAd(activity, "i") != served);
    }

    @Test
    public void marketChannelsMapToStores() {
        // A new navigator starts out on a Google store, before any channel is set.
        MarketNavigator market = new MarketNavigator();
        assertTrue(market.isGoogleStore());
        // Each row pairs a channel string with its expected store number. The channel is used as
        // the assertion message, so a failure names the row.
        String[][] channels = {{"google", "1"}, {"google_intl_free", "8"}, {"xiao_mi", "2"}, {"oppo", "3"},
                {"qq", "4"}, {"vivo", "5"}, {"huawei_intl", "7"}, {"other", "6"}};
        for (String[] channel : channels) {
            market.setChannel(channel[0]);
            assertEquals(channel[0], Integer.parseInt(channel[1]), market.getStoreType());
        }
        // This checks the last channel set, "other", which counts as neither Huawei-intl nor a
        // Google store.
        assertTrue(market.isHuaweiIntl() == false && !market.isGoogleStore());
        market.setChannel("google_intl_free");
        assertTrue(market.isGoogleStore() && market.isFree());
        assertEquals("Google_intl", market.getStoreName());
        // An empty channel, and a null one below, both fall back to store type 8, the same number
        // as "google_intl_free", but neither counts as free.
        market.setChannel("");
        assertEquals(8, market.getStoreType());
        assertFalse(market.isFree());
        market.setChannel(null);
        assertEquals(8, market.getStoreType());
    }

    @Test
    public void marketOpensTheStoreAppWhenInstalled() {
        MarketNavigator market = new MarketNavigator();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // getNextStartedActivity removes the intent it returns, so each check reads the intent
        // started by the call just before it. This channel gets a web details link with the
        // package appended.
        market.setChannel("xiao_mi");
        market.openStore(activity, "a.b");
        assertEquals("http://app.mi.com/details?id=a.b", shadowOf(activity).getNextStartedActivity().getDataString());
        market.setChannel("oppo");
        // The publisher page is a market search whose query is the publisher prefixed with "pub:".
        market.openPublisherPage(activity, "pub");
        assertEquals("market://search?q=pub:pub", shadowOf(activity).getNextStartedActivity().getDataString());

        // Registers a handler for the market details intent in the shadow package manager, so the
        // store app appears to be installed.
        android.content.pm.ResolveInfo play = new android.content.pm.ResolveInfo();
        play.activityInfo = new android.content.pm.ActivityInfo();
        play.activityInfo.packageName = "com.android.vending";
        play.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse("market://details?id=a.b")), play);
        market.setChannel("google");
        market.openStore(activity, "a.b");
        android.content.Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=a.b", store.getDataString());
        // With a handler present, the intent is pinned to the handler's package.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void rateCountsOtherStoresAsRated() {
        // On the default channel with fresh preferences, nothing counts as rated.
        assertFalse(RateHelper.hasRated(context));
        MarketNavigator.getInstance().setChannel("oppo");
        // On any channel tried here other than "google", rating counts as already done.
        assertTrue(RateHelper.hasRated(context));
        MarketNavigator.getInstance().setChannel("google");
        // Five increments leave a stored count of 3, not 5.
        for (int i = 0; i < 5; i++) {
            RateHelper.incrementStartUpTimes(context);
        }
        assertEquals(3, RateHelper.getStartUpTimes(context));
    }

    @Test
    public void skipCounterTimesOutOnItsThread() throws Exception {
        // The view is built with null attributes and run as a Runnable on a plain thread. Its
        // timeout listener fires on that thread.
        SkipCounterView counter = new SkipCounterView(context, null);
        counter.setDuration(300);
        // A one-element array lets the lambda set a flag the test can read. Thread.join makes the
        // write visible to the test thread once it returns.
        final boolean[] timedOut = {false};
        counter.setOnTimeOutListener(() -> timedOut[0] = true);
        Thread thread = new Thread(counter);
        thread.start();
        // The 5-second bound turns a counter that never ends into a failed assertion instead of a
        // hung test.
        thread.join(5000);
        assertTrue(timedOut[0]);
    }

    /**
     * Builds a Resource with only its id set. After a removal, the ids show which items are left.
     */
    private static Resource photo(long id) {
        Resource resource = new Resource();
        resource.setId(id);
        return resource;
    }

    @Test
    public void photoSelectionRemovesTheSelectedPhotos() {
        SelectablePhotoAdapter adapter = new SelectablePhotoAdapter(context, 90);
        adapter.setItems(Arrays.asList(photo(0), photo(1), photo(2), photo(3), photo(4)));
        adapter.setSelectionMode(true);
        // Toggling 4 twice leaves it unselected, so the selection is {1, 3}: two items whose ids
        // sum to 4.
        adapter.toggleSelection(3);
        adapter.toggleSelection(1);
        adapter.toggleSelection(4);
        adapter.toggleSelection(4);
        assertEquals(2, adapter.getSelectedCount());
        List<Resource> selected = adapter.getSelectedItems();
        long sum = 0;
        for (Resource r : selected) sum += r.getId();
        assertEquals(4, sum);
        // Removal keeps the remaining items in their order (ids 0, 2, 4) and empties the
        // selection.
        adapter.removeSelected();
        assertEquals(3, adapter.getItemCount());
        assertEquals(0, adapter.<Resource>getItem(0).getId());
        assertEquals(2, adapter.<Resource>getItem(1).getId());
        assertEquals(4, adapter.<Resource>getItem(2).getId());
        assertEquals(0, adapter.getSelectedCount());

        adapter.toggleSelection(0);
        // Leaving selection mode drops the selection just made.
        adapter.setSelectionMode(false);
        assertEquals(0, adapter.getSelectedCount());
        // A null item appended at position 3 is reported with view type 1.
        adapter.addItem(null);
        assertEquals(1, adapter.getItemViewType(3));
    }

    /** A network that serves one interstitial. */
    private static final class FakeNetwork extends BaseAds {
        /**
         * Returned as-is for every interstitial request, which lets the test compare results by
         * identity.
         */
        private final BaseInterstitialAd interstitial;

        FakeNetwork(BaseInterstitialAd interstitial) {
            this.interstitial = interstitial;
        }

        @Override public void initialize(Context context, String appId) { }
        /**
         * Every kind except interstitials returns null, so the tests can see whether the caller
         * falls back to a placeholder.
         */
        @Override public BaseBannerView getBannerView(Context context) { return null; }
        @Override public BaseInterstitialAd getInterstitialAd(Activity activity, String adId) { return interstitial; }
        @Override public BaseNativeAd getNativeAd(Activity activity, String adId) { return null; }
        @Override public BaseNativeAdListAdapter getNativeAdListAdapter(Activity activity, String adId) { return null; }
        @Override public BaseSplashAd getSplashAd(String adId) { return null; }
    }
}
