/*
 * Sends screen views and named events to Firebase Analytics through the AnalyticsTracker
 * interface. initialize builds one shared tracker from a Context, and getInstance hands that
 * object to callers such as the share helpers, returning null until initialize has run.
 */
package com.lordavia.watermark.analytics.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lordavia.watermark.analytics.AnalyticsTracker;

import java.util.Map;

/**
 * 使用Firebase Analytics进行跟踪的实现.
 */
public class FirebaseTracker implements AnalyticsTracker {
    /**
     * Shared tracker, set by the first initialize call; later calls keep it.
     */
    private static AnalyticsTracker instance;

    private FirebaseAnalytics analytics;

    public FirebaseTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new FirebaseTracker(context);
        }
    }

    @Override
    public void trackScreen(Activity activity, String label) {
        // A null class override lets Firebase record the activity's own class name beside the
        // label.
        analytics.setCurrentScreen(activity, label, null /* class override */);
    }

    @Override
    public void trackEvent(String eventName, Map<String, String> params) {
        // A null map logs the event with no parameters; null values are dropped, so
        // {"a":"1","b":null} becomes a Bundle holding only a.
        Bundle firebaseParams = null;
        if (params != null) {
            firebaseParams = new Bundle();

            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    firebaseParams.putString(key, params.get(key));
                }
            }
        }

        analytics.logEvent(eventName, firebaseParams);
    }
}
