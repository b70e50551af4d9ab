/*
 * Decides, on each start of an activity, whether to show a rate dialog or an interstitial, using
 * flags kept in AdApplication. onStop records whether another app took the top task or this app
 * merely stopped the activity. onStart then shows at once on return from the background, posts a
 * 1500 ms delayed show after an in-app stop unless an interstitial was just requested, or resets
 * everything after an activity result. The delayed task runs on the main looper and rechecks the
 * shared pending flag, which a later stop can clear.
 */
package com.lordavia.core.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.lordavia.ad.LordaViaAds;
import com.lordavia.core.AdApplication;
import com.lordavia.core.rate.RateHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public abstract class AdBaseActivity extends AppCompatActivity {

    private Handler handler = new Handler(Looper.getMainLooper());
    private String topPackage;
    /**
     * Set when a result arrives. The next onStart then resets all shared flags instead of popping
     * anything, and clears this flag.
     */
    private boolean resultReturned = false;
    private DelayedShowTask delayedTask;//延迟弹出任务

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultReturned = true;
    }

    private void showRateOrAd() {

        //没有待弹出的标记，说明activity已经被stop
        if (!((AdApplication)getApplication()).getPopupPending()) {
            Log.d("AdBaseActivity", "show RateDialog or show interstitial Ad canceled because activity stopped ");
            return;
        }

        Log.d("AdBaseActivity", "show RateDialog or show interstitial Ad");
        //如果已经评价过，就显示插页模式，否则按比例显示
        Random random = new Random();
        // nextInt(2) yields 0 or 1, so an unrated user gets the rate dialog about half the time.
        // hasRated is true on any store type that isGoogleStore rejects, so those types always get
        // the interstitial.
        int i = random.nextInt(2);
        if ( i == 0 && !RateHelper.hasRated(AdBaseActivity.this)) {
            tryShowRateDialog();
        } else {
            showInterstitialAd();
        }
    }

    private Set<String> cameraPackages = null;
    private boolean isCameraAppOnTop() {
        // Built once per activity instance: it holds the packages whose resolved intent filter
        // declares the image-capture action.
        if (cameraPackages == null) {
            cameraPackages = new HashSet<>();
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.GET_RESOLVED_FILTER);
            for (ResolveInfo info : list) {
                ActivityInfo activityInfo = info.activityInfo;
                IntentFilter filter = info.filter;
                boolean ok = filter != null && filter.hasAction(MediaStore.ACTION_IMAGE_CAPTURE);
                if (ok) {
                    String pkgName = activityInfo.packageName;
                    cameraPackages.add(pkgName);
                }
            }
        }
        // topPackage is only recorded by isOtherAppOnTop, so before the first stop it is null and
        // this returns false.
        return topPackage != null && cameraPackages.contains(topPackage);
    }

    protected void tryShowRateDialog() {
        RateHelper.tryShowRateDialog(new WeakReference<Context>(AdBaseActivity.this));
    }

    /**
     * Returns null here; subclasses override it to hand a layout to the interstitial call.
     */
    protected RelativeLayout getAdContainer() {
        return null;
    }

    protected void showInterstitialAd() {
        LordaViaAds.getInstance().forceShowInterstitialAd(AdBaseActivity.this, getAdContainer());
    }

    private final class DelayedShowTask implements Runnable {
        @Override
        public void run() {
            // showRateOrAd casts the application to AdApplication without a check, so this guard
            // must run first.
            if (getApplication() == null || !(getApplication() instanceof AdApplication)) {
                return;
            }
            showRateOrAd();
        }
    }


    //检测顶部是否是其他应用。
    protected boolean isOtherAppOnTop( ) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTask = null;
        try { //会有安全隐患提示，捕获一下
            // Asks only for the most recent task. A SecurityException leaves the list null, and
            // the method then reports false.
            runningTask = am.getRunningTasks(1);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        boolean isOnTop = false;
        if (runningTask != null && !runningTask.isEmpty()) {
            ActivityManager.RunningTaskInfo taskInfo = runningTask.get(0);
            ComponentName name = taskInfo.topActivity;
            // The top package is kept for isCameraAppOnTop on the next onStart.
            topPackage = name.getPackageName();
            isOnTop = !topPackage.equals(getPackageName());
        }

        return isOnTop;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getApplication() instanceof AdApplication) {
            AdApplication adApplication = (AdApplication) getApplication();
            // Marked before the branches so that any later stop, in this or another
            // AdBaseActivity, can clear it and so cancel the delayed popup.
            adApplication.markPopupPending();
            boolean isStopped = adApplication.getStopMarked();
            boolean entryForeground = adApplication.getBackground();
            // The background flag is consumed once. A later start only sees it again after another
            // stop with a foreign app on top, since only that sets it apart from resetState.
            if(entryForeground) adApplication.clearBackground();
            if (resultReturned) {
                adApplication.resetState();
            }
            else if (entryForeground) {
                Log.d("AdBaseActivity", "planA entry foreground");
                // Skipped when the last foreign top package is one that handles image capture.
                if (!isCameraAppOnTop()) showRateOrAd();
            } else if (isStopped) {
                // An interstitial request since the last start suppresses exactly one delayed
                // popup. Clearing the flag lets the next stop-and-start post again.
                if (adApplication.getInterstitialRequested()) {
                    Log.d("AdBaseActivity", "planB isInterstitialAdRequested : true ");
                    adApplication.setInterstitialRequested(false);
                } else {
                    Log.d("AdBaseActivity", "planB try to delay popup rate or ad ");
                    // Cancelling first keeps at most one pending task per activity.
                    cancelDelayedTask();
                    delayedTask = new DelayedShowTask();
                    handler.postDelayed(delayedTask, 1500);
                }
            }
            resultReturned = false;
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        if (getApplication() instanceof AdApplication) {
            boolean entryBackground = isOtherAppOnTop();
            AdApplication adApplication = (AdApplication) getApplication();
            // A foreign top task counts as going to the background, so the next onStart takes the
            // immediate-show branch.
            if (entryBackground ) {
                //topActivity变成了其他app，判定为进入后台

                    Log.d("AdBaseActivity", "canMarkAsBackground and entry background " );
                    ((AdApplication) getApplication()).markBackground();
                    // A popup posted by the last start must not show while another app is on top.
                    cancelDelayedTask();


            } else if (adApplication.getPopupPending()) {
                // An in-app stop only counts while a start is pending. markStopped clears that
                // pending flag, so a delayed task already posted by another activity returns
                // without showing.
                Log.d("AdBaseActivity", "planB last topMostActivityStopped try to reset delay runnable" );
                adApplication.markStopped();
                cancelDelayedTask();
            }

        }
    }

    private void cancelDelayedTask() {
        if (delayedTask != null) {
            handler.removeCallbacks(delayedTask);
            delayedTask = null;
        }
    }

}
