/*
 * Acts as a single process-wide registry that sends ad requests to per-network BaseAds
 * implementations and returns placeholder ads when no network applies. Callers register AdUnits
 * per network class name and call initialize to create and start each registered network by
 * reflection. They then ask for banner, interstitial, native, list and splash ads, optionally
 * naming a network. Every getter finds its network through getBaseAds, which yields nothing unless
 * showAd is on, and stamps the result with the application id of the main network's AdUnits.
 * Interstitial pacing is shared state: canInterstitialAdShowNext counts calls and
 * forceShowInterstitialAd resets the count.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.lordavia.ad.adapter.BaseAds;
import com.lordavia.ad.adapter.BaseBannerView;
import com.lordavia.ad.adapter.BaseInterstitialAd;
import com.lordavia.ad.adapter.BaseNativeAd;
import com.lordavia.ad.adapter.BaseNativeAdListAdapter;
import com.lordavia.ad.adapter.BaseSplashAd;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 管理广告初始化和返回不同的广告类型
 *
 */
public class LordaViaAds extends BaseAds {
    /**
     * Keys are fully qualified class names, because initialize loads each registered network with
     * Class.forName on the key itself.
     */
    public static final String AD_ADMOB = "com.lordavia.ad.admob.AdmobAds";
    public static final String AD_OPPO = "com.lordavia.ad.oppo.OppoAds";
    public static final String AD_XIAOMI = "com.lordavia.ad.xiaomi.XiaoMiAds";
    public static final String AD_FACEBOOK = "com.lordavia.ad.facebook.FacebookAds";
    public static final String AD_QQ = "com.lordavia.ad.qq.QQAds";
    private static final String TAG = "LordaViaAds";
    /**
     * Created lazily on the first getInstance call and then returned on every later call.
     */
    private static LordaViaAds _instance;
    /**
     * Grows by one per qualifying canInterstitialAdShowNext call and returns to zero only in
     * forceShowInterstitialAd.
     */
    private int mInterstitialAdCounter = 0; // 展示插页广告时相对计数
    private OnInterstitialAdRequestListener mInterstitialAdRequestListener;
    /**
     * Insertion order is kept, so getAdNames lists networks in the order addAdUnits first saw
     * them; a second put for the same key replaces the units but keeps the position.
     */
    private Map<String, AdUnits> adUnitsMap = new LinkedHashMap<String, AdUnits>(); // 保存的广告单元id列表
    /**
     * Off by default, so every ad getter returns a placeholder until setShowAd(true) is called.
     */
    private boolean showAd = false; // 是否显示广告
    private int interstitialFrequency = 3; // 插页广告展示频率
    private int listNativeFrequency = 15; // 列表中的原生广告展示频率
    /**
     * Picks the network when no type name is given, and also picks the AdUnits whose application
     * id and interstitial id the getters use.
     */
    private String mainAdTypeName = AD_ADMOB; // 默认的广告类型
    /**
     * Filled by addAds directly, or by initialize for each network that was created and
     * initialized without throwing.
     */
    private Map<String, BaseAds> baseAdsList = new LinkedHashMap<String, BaseAds>(); // 保存的广告类型列表


    /**
     * A named network must be registered, and null means the main network; an unknown name yields
     * null with no fallback to the main one. Example: with showAd true and only the main network
     * registered, null returns it, while another network's name returns null. If the list is
     * non-empty but lacks the main network, the map lookup also gives null.
     */
    private BaseAds getBaseAds(String adTypeName) {
        BaseAds baseAds = null;
        if (isShowAd()) {
            if (adTypeName != null && baseAdsList.containsKey(adTypeName)) {
                baseAds = baseAdsList.get(adTypeName);
            } else if (adTypeName == null && baseAdsList.size() > 0) {
                baseAds = baseAdsList.get(mainAdTypeName);
            }
        }
        return baseAds;
    }

    public static LordaViaAds getInstance() {
        if (_instance == null) {
            _instance = new LordaViaAds();
        }
        return _instance;
    }


    /**
     * 插页广告请求监听，监控是否在App应该展示插页广告时请求广告
     */
    public interface OnInterstitialAdRequestListener {
        /**
         * 当强制展示一个插页广告时被调用
         */
        void onRequested();
    }


    /**
     * Must be called before initialize, since initialize only starts networks that have units
     * here.
     */
    public void addAdUnits(String adTypeName, AdUnits units) {
        adUnitsMap.put(adTypeName, units);
    }

    public void addAds(String adTypeName, BaseAds baseAds) {
        baseAdsList.put(adTypeName, baseAds);
    }

    /**
     * @return 是否能获取下一个插页广告
     */
    public boolean canInterstitialAdShowNext(final Activity activity) {
        // Counts one request per call while ads are on and the frequency is positive; the result
        // turns true once the count reaches the frequency and stays true until
        // forceShowInterstitialAd resets it. Example with frequency 3: calls one and two return
        // false, and call three and later ones return true. A frequency of zero or less, or showAd
        // off, returns false without counting. The activity argument is not used.
        int frequency = getInterstitialFrequency();
        if (frequency > 0 && isShowAd()) {
            mInterstitialAdCounter++;
            if (mInterstitialAdCounter >= frequency) {
                return true;
            }
        }
        return false;
    }

    public void forceShowInterstitialAd(final Activity activity) {
        forceShowInterstitialAd(activity, null);
    }

    /**
     * 强制显示一个插页广告, 不管当前频率
     */
    public void forceShowInterstitialAd(final Activity activity, RelativeLayout interstitialAdContainer) {
        // Same gate as canInterstitialAdShowNext, so a non-positive frequency or disabled ads make
        // this method do nothing.
        int frequency = getInterstitialFrequency();
        if (frequency > 0 && isShowAd()) {
            // The reset happens before the ad is fetched, so the pacing window restarts even when
            // the network cannot supply an ad.
            mInterstitialAdCounter = 0;
            // Always uses the main network's units and interstitial id; getInterstitialAd returns
            // a placeholder rather than null.
            final BaseInterstitialAd interstitialAd = getInterstitialAd(activity, getAdUnits().getInterstitialId());
            if (interstitialAd != null) {
                interstitialAd.show(interstitialAdContainer);
                // The listener is told about the forced request after show has been called,
                // whether the ad came from a network or is a placeholder.
                if (mInterstitialAdRequestListener != null) {
                    mInterstitialAdRequestListener.onRequested();
                }
            }
        }
    }

    /**
     * @return 所有广告名称
     */
    public Set<String> getAdNames() {
        // Returns the live key view of adUnitsMap in registration order, not a snapshot.
        return adUnitsMap.keySet();
    }

    /**
     * Every ad getter calls getApplicationId on this result, so units for the main network must be
     * registered before any ad is requested.
     */
    public AdUnits getAdUnits() {
        return adUnitsMap.get(mainAdTypeName);
    }

    public AdUnits getAdUnits(String adTypeName) {
        return adUnitsMap.get(adTypeName);
    }

    @Override
    public BaseBannerView getBannerView(Context context) {
        return getBannerView(null, context);
    }


    /**
     * Unlike the other getters, this one checks no ad id; a network banner is used whenever
     * getBaseAds finds a network, and otherwise a SimpleBannerView is used.
     */
    public BaseBannerView getBannerView(String adTypeName, Context context) {
        BaseBannerView adView = null;
        final BaseAds baseAds = getBaseAds(adTypeName);
        if (baseAds != null) {
            adView = baseAds.getBannerView(context);
        }
        if (adView == null) {
            adView = new SimpleBannerView(context);
        }
        // The application id comes from the main network's units even when adTypeName names a
        // different network.
        adView.setAdAppId(getAdUnits().getApplicationId());
        return adView;
    }

    @Override
    public BaseInterstitialAd getInterstitialAd(Activity activity, String adId) {
        return getInterstitialAd(null, activity, adId);
    }

    public BaseInterstitialAd getInterstitialAd(String adTypeName, Activity activity, String adId) {
        BaseInterstitialAd interstitialAd = null;
        final BaseAds baseAds = getBaseAds(adTypeName);
        // A null or empty adId skips the network and yields the placeholder, as the native and
        // splash getters also do.
        if (baseAds != null && !TextUtils.isEmpty(adId)) {
            interstitialAd = baseAds.getInterstitialAd(activity, adId);
        }

        if (interstitialAd == null) {
            interstitialAd = new SimpleInterstitialAd(activity, adId);
        }
        interstitialAd.setAdAppId(getAdUnits().getApplicationId());
        return interstitialAd;
    }

    public int getInterstitialFrequency() {
        return interstitialFrequency;
    }

    public int getListNativeFrequency() {
        return listNativeFrequency;
    }

    @Override
    public BaseNativeAd getNativeAd(Activity activity, String adId) {
        return getNativeAd(null, activity, adId);
    }

    public BaseNativeAd getNativeAd(String adTypeName, Activity activity, String adId) {
        BaseNativeAd nativeAd = null;
        final BaseAds baseAds = getBaseAds(adTypeName);
        if (baseAds != null && !TextUtils.isEmpty(adId)) {
            nativeAd = baseAds.getNativeAd(activity, adId);
        }

        if (nativeAd == null) {
            nativeAd = new SimpleNativeAd(activity, adId);
        }
        nativeAd.setAdAppId(getAdUnits().getApplicationId());
        return nativeAd;
    }

    @Override
    public BaseNativeAdListAdapter getNativeAdListAdapter(Activity activity, String adId) {
        // Delegates to getNativeAdapter, not getNativeAdListShowcase, so the default path asks the
        // network for its list adapter.
        return getNativeAdapter(null, activity, adId);
    }

    /**
     * Same resolve-then-fallback pattern as getNativeAd, but asks the network for its showcase
     * list variant.
     */
    public BaseNativeAdListAdapter getNativeAdListShowcase(String adTypeName, Activity activity, String adId) {
        BaseNativeAdListAdapter result = null;
        final BaseAds baseAds = getBaseAds(adTypeName);
        if (baseAds != null && !TextUtils.isEmpty(adId)) {
            result = baseAds.getNativeAdListShowcase(activity, adId);
        }

        if (result == null) {
            result = new SimpleNativeListAdapter(activity, adId);
        }
        result.setAdAppId(getAdUnits().getApplicationId());
        return result;
    }


    public BaseNativeAd getNativeAdShowcase(String adTypeName, Activity activity, String adId) {
        BaseNativeAd nativeAd = null;
        final BaseAds baseAds = getBaseAds(adTypeName);
        if (baseAds != null && !TextUtils.isEmpty(adId)) {
            nativeAd = baseAds.getNativeAdShowcase(activity, adId);
        }

        if (nativeAd == null) {
            nativeAd = new SimpleNativeAd(activity, adId);
        }
        nativeAd.setAdAppId(getAdUnits().getApplicationId());
        return nativeAd;
    }


    /**
     * Unlike the other getters, the fallback here is built without the activity or ad id, and no
     * application id is stamped on the result.
     */
    public BaseNativeAdListAdapter getNativeAdapter(String adTypeName, Activity activity, String adId) {
        BaseNativeAdListAdapter adapter = null;
        final BaseAds baseAds = getBaseAds(adTypeName);
        if (baseAds != null && !TextUtils.isEmpty(adId)) {
            adapter = baseAds.getNativeAdListAdapter(activity, adId);
        }

        if (adapter == null) {
            adapter = new SimpleNativeListAdapter(null, null);
        }
        return adapter;
    }

    @Override
    public BaseSplashAd getSplashAd(String adId) {
        return getSplashAd(null, adId);
    }

    public BaseSplashAd getSplashAd(String adTypeName, String adId) {
        BaseSplashAd splashAd = null;
        final BaseAds baseAds = getBaseAds(adTypeName);
        if (baseAds != null && !TextUtils.isEmpty(adId)) {
            splashAd = baseAds.getSplashAd(adId);
        }

        if (splashAd == null) {
            splashAd = new SimpleSplashAd(adId);
        }
        splashAd.setAdAppId(getAdUnits().getApplicationId());
        return splashAd;
    }


    @Override
    public void initialize(Context context, String appId) {
        final String[] adTypes = {AD_ADMOB, AD_OPPO, AD_XIAOMI, AD_FACEBOOK, AD_QQ};
        for (final String adTypeName : adTypes) {
            final AdUnits units = getAdUnits(adTypeName);
            if (units != null) {
                try {
                    // Reflection needs an accessible no-argument constructor on the named class; a
                    // missing class or constructor lands in the catch, and that network is not
                    // registered.
                    final BaseAds baseAds = (BaseAds) Class.forName(adTypeName).newInstance();
                    baseAds.initialize(context, units.getApplicationId());
                    // Reached only after initialize succeeds, so a network that throws during
                    // startup never enters baseAdsList.
                    baseAdsList.put(adTypeName, baseAds);
                } catch (Exception e) {
                    // getMessage() can be null, so the network's name is logged with the exception.
                    Log.e(TAG, adTypeName, e);
                }
            }
        }
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setInterstitialAdRequestListener(OnInterstitialAdRequestListener listener) {
        this.mInterstitialAdRequestListener = listener;
    }

    /**
     * Zero or negative values turn off both canInterstitialAdShowNext and forceShowInterstitialAd.
     */
    public void setInterstitialFrequency(int interstitialFrequency) {
        this.interstitialFrequency = interstitialFrequency;
    }

    public void setListNativeFrequency(int listNativeFrequency) {
        this.listNativeFrequency = listNativeFrequency;
    }

    /**
     * Changes the default routing and also which AdUnits supply the application and interstitial
     * ids, so the name should match a key given to addAdUnits and addAds.
     */
    public void setMainAdTypeName(String mainAdTypeName) {
        this.mainAdTypeName = mainAdTypeName;
    }


    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }
}
