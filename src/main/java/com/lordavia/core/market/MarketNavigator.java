/*
 * Opens an app's store page or a publisher search through ACTION_VIEW intents, choosing the target
 * from a store type that setChannel derives from a channel string. The helpers first try a
 * market-scheme link pinned to one store app. When that app is absent or the start fails, they
 * open a web page with any handler. The lazily created singleton holds storeType (default 1) and
 * the free flag, so setChannel should run before the open and query methods.
 */
package com.lordavia.core.market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Market跳转工具类
 */
public class MarketNavigator {
    private static MarketNavigator instance;

    public static MarketNavigator getInstance() {
        if (instance == null) {
            instance = new MarketNavigator();
        }
        return instance;
    }

    /**
     * 跳转到Market应用中，如果目标包名存在就用对应的应用打开，不存在就传null 用系统默认应用打开
     */
    private boolean startIntentForPackage(Context context, String url, String packageName) {
        Intent intent = createViewIntent(url);

        // An empty or null packageName skips the check and leaves the choice of handler to the
        // system.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            boolean found = false;
            List<ResolveInfo> installedApps = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo info : installedApps) {
                // The intent is pinned only when the named package is among the activities that
                // resolve it. Otherwise false is returned without starting anything, which the
                // open methods treat as the cue to fall back.
                if (info.activityInfo.packageName.equals(packageName)) {
                    intent.setPackage(packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private Intent createViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * 打开url链接，以android默认浏览器打开
     */
    private boolean openUrl(Context context, String url) {
        return startIntentForPackage(context, url, null);
    }

    private int storeType = 1;
    private boolean free = false;

    public void setChannel(String channel) {
        // An empty or null channel keeps the current storeType. The substring checks run in order
        // and the first match wins. For example, "google_intl_free" contains "google" and "intl",
        // giving 8, while "huawei_intl" gives 7 only when none of the earlier keywords appear.
        if (!TextUtils.isEmpty(channel)) {
            if (channel.contains("google")) {
                if (channel.contains("intl")) {
                    storeType = 8;
                } else {
                    storeType = 1;
                }
            } else if (channel.contains("xiao_mi")) {
                storeType = 2;
            } else if (channel.contains("oppo")) {
                storeType = 3;
            } else if (channel.contains("qq")) {
                storeType = 4;
            } else if (channel.contains("vivo")) {
                storeType = 5;
            } else if (channel.contains("huawei_intl")) {
                storeType = 7;
            } else {
                storeType = 6;
            }
        }

        // Runs even when the channel is empty or null, which clears the free flag.
        free = channel != null && channel.endsWith("free");
    }

    public int getStoreType() {
        return storeType;
    }

    public String getStoreName() {
        String store = "Unknown";
        // Any value without a case, 6 included, yields "Unknown".
        switch (storeType) {
            case 6:
                store = "Unknown";
                break;
            case 1:
                store = "Google";
                break;
            case 2:
                store = "Xiaomi";
                break;
            case 3:
                store = "Oppo";
                break;
            case 4:
                store = "QQ";
                break;
            case 5:
                store = "Vivo";
                break;
            case 8:
                store = "Google_intl";
                break;
            case 7:
                store = "Huawei_intl";
                break;
        }
        return store;
    }

    public void openPublisherPage(Context context, String packageName) {
        // Only types 1, 2 and 4 get a store-specific path, and 2 and 4 open the app's detail page
        // rather than a publisher search. Every other type, 8 included, uses the default publisher
        // search with no web fallback.
        switch (storeType) {
            case 1:
                openGooglePublisher(context, packageName);
                break;
            case 2:
                openXiaomiStore(context, packageName);
                break;
            case 4:
                openQqStore(context, packageName);
                break;
            default:
                openDefaultPublisher(context, packageName);
        }
    }

    public boolean isGoogleStore() {
        // Types 1 and 8 both count here, and RateHelper.hasRated relies on this.
        return storeType == 1 || storeType == 8;
    }

    public boolean isHuaweiIntl() {
        return storeType == 7;
    }

    public boolean isFree() {
        return free;
    }

    public void openStore(Context context, String packageName) {
        // Type 8 passes isGoogleStore but has no case here, so it takes the default branch.
        switch (storeType) {
            case 1:
                openGooglePlay(context, packageName);
                break;
            case 2:
                openXiaomiStore(context, packageName);
                break;
            case 4:
                openQqStore(context, packageName);
                break;
            default:
                openDefaultMarket(context, packageName);
        }
    }

    public void openGooglePlay(Context context, String packageName) {
        // When the named store app is not installed, or starting it fails, startIntentForPackage
        // returns false and the same details page opens as a web link with any handler.
        if (!startIntentForPackage(context, "market://details?id=" + packageName, "com.android.vending")) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public void openDefaultMarket(Context context, String packageName) {
        // There is no fallback: if nothing handles the market scheme, the failure is only printed.
        openUrl(context, "market://details?id=" + packageName);
    }

    public void openQqStore(Context context, String packageName) {
        if (!startIntentForPackage(context, "market://details?id=" + packageName, "com.tencent.android.qqdownloader")) {
            openUrl(context, "http://sj.qq.com/myapp/detail.htm?apkName=" + packageName);
        }
    }

    public void openXiaomiStore(Context context, String packageName) {
        if (!startIntentForPackage(context, "market://details?id=" + packageName, "com.xiaomi.market")) {
            openUrl(context, "http://app.mi.com/details?id=" + packageName);
        }
    }

    public void openGooglePublisher(Context context, String packageName) {
        // The value passed as packageName is used as the publisher term after the pub: prefix.
        if (!startIntentForPackage(context, "market://search?q=pub:" + packageName, "com.android.vending")) {
            openUrl(context, "http://play.google.com/store/search?q=pub:" + packageName);
        }
    }

    public void openDefaultPublisher(Context context, String packageName) {
        // Uses the same query as openGooglePublisher, but with any handler and no web fallback.
        openUrl(context, "market://search?q=pub:" + packageName);
    }

}
