package com.lordavia.watermark.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * 该接口用于为集成特定的分析工具提供基础.
 */
public interface AnalyticsTracker {


    /**
     * 为记录屏幕浏览统计的接口.
     *
     * @param activity 出现在窗口上方的Activity
     * @param label    活动的用户友好的名称.
     */
    void trackScreen(Activity activity, String label);


    /**
     * the interface to record contextual parameters associated with specific points on the view
     *
     * @param eventName the event name
     * @param params    the key/values pairs describing the event context
     */
    void trackEvent(String eventName, Map<String, String> params);
}
