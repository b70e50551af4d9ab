/*
 * Starts AsyncTasks on the shared thread pool on Honeycomb and later, where plain execute runs
 * tasks one at a time, and with execute on older releases.
 */
package com.lordavia.watermark.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskUtils {
    public static <P, T extends AsyncTask<P, ?, ?>> void executeAsync(T task) {
        // The cast selects the varargs overload with a null parameter array.
        executeAsyncWithParams(task, (P[]) null);
    }

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeAsyncWithParams(T task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
