/*
 * Shows toasts through two cached Toast objects, one with default placement and one with set
 * gravity, and cuts them short with a shared timer. Each show cancels the pending dismiss task and
 * posts it again, so the 1 s or 3 s delay counts from the latest call, and when it fires it
 * cancels both toasts.
 */
package com.lordavia.watermark.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Created on first use with that call's context and reused afterwards with only the text
     * replaced.
     */
    private static Toast toast;
    private static Toast gravityToast;
    private static Handler handler;
    private static Runnable dismissRunnable;

    static {
        // The dismiss timer runs on the main thread, whichever thread first loads this class.
        handler = new Handler(Looper.getMainLooper());
        dismissRunnable = new Runnable() {

            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }

                if (gravityToast != null) {
                    gravityToast.cancel();
                }
            }
        };
    }

    /**
     * 显示由资源id指定文本的吐司.
     *
     * @param context 上下文
     * @param resId   吐司文本.
     * @param length  toast长度.
     */
    public static void showToastResource(Context context, int resId, int length) {
        if (context == null) {
            throw new NullPointerException("The context is null!");
        }

        int duration = length;
        // Zero or negative lengths become LENGTH_SHORT.
        if (duration <= 0) {
            duration = Toast.LENGTH_SHORT;
        }

        String text = context.getResources().getString(resId);

        showToastInternal(context, text, duration);
    }

    /**
     * 在屏幕中央显示吐司.
     *
     * @param context 上下文
     * @param text    吐司文本.
     */
    public static void showText(Context context, CharSequence text) {
        // Length 0 is LENGTH_SHORT, so this centered toast is dismissed after 1000 ms.
        showToastAtPosition(context, text, 0, Gravity.CENTER, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void showToastInternal(Context context, CharSequence text, int length) {
        if (context == null) {
            return;
        }

        // Removing the pending task first restarts the timer; without it an earlier task could
        // cancel the new toast early.
        handler.removeCallbacks(dismissRunnable);
        // LENGTH_SHORT gives 1000 ms and LENGTH_LONG 3000 ms; any other value keeps 1000 ms.
        long delay = 1000;
        switch (length) {
            case Toast.LENGTH_SHORT:
                delay = 1000;
                break;
            case Toast.LENGTH_LONG:
                delay = 3000;
                break;
        }

        if (toast == null) {
            toast = Toast.makeText(context, text, length);
        } else {
            toast.setText(text);
        }

        handler.postDelayed(dismissRunnable, delay);

        toast.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void showToastAtPosition(Context context, CharSequence text, int length, int gravity, int xOffset, int yOffset) {
        if (context == null) {
            return;
        }

        handler.removeCallbacks(dismissRunnable);
        long delay = 1000;
        switch (length) {
            case Toast.LENGTH_SHORT:
                delay = 1000;
                break;
            case Toast.LENGTH_LONG:
                delay = 3000;
                break;
        }

        if (gravityToast == null) {
            gravityToast = Toast.makeText(context, text, length);
        } else {
            gravityToast.setText(text);
        }

        // Gravity is applied on every call, because the cached toast keeps whatever position the
        // last call set.
        gravityToast.setGravity(gravity, xOffset, yOffset);

        handler.postDelayed(dismissRunnable, delay);
        gravityToast.show();
    }
}
