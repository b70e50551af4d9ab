/*
 * Logging helpers with empty bodies, so each call discards its tag and text.
 */
package com.lordavia.watermark.utils;

public final class LogUtils {
    public static void logDebug(String TAG, String text) {
    }

    public static void logWarning(String TAG, String text) {
    }
}
