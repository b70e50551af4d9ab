/*
 * Returns the display width in pixels. On API 17 and later it reads the real display size through
 * the window manager, falling back to the Activity's own window manager when the system service is
 * null. Below API 17 it uses the resource display metrics.
 */
package com.lordavia.ad.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
	
	/** 获取屏幕宽度 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static int getScreenWidth(Context context) {
		// Stays 0 when no window manager is found and the context is not an Activity, so callers
		// can receive 0.
		int width = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = null;
			if (wm != null) {
				display = wm.getDefaultDisplay();
			} else if (context instanceof Activity) {
				Activity activity = (Activity) context;
				wm = activity.getWindowManager();
				display = wm.getDefaultDisplay();
			}
			if (display != null) {
				Point point = new Point();
				display.getRealSize(point);
				width = point.x;
			}
		} else {
			width = context.getResources().getDisplayMetrics().widthPixels;
		}
		return width;
	}
}
