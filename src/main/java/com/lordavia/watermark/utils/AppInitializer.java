package com.lordavia.watermark.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Holds the application context and the screen size, set once when the application starts.
 */
public class AppInitializer {
    private static Context appContext;
    private static int screenWidth;
    private static int screenHeight;

    public static void initialize(Context context) {
        // The application context is kept rather than the caller's, so a passed activity is not
        // held after it ends.
        appContext = context.getApplicationContext();
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        // Read once here; a later rotation or size change does not update these values.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static Context getAppContext() {
        // Null until initialize has run.
        return appContext;
    }

    /**
     * @return the screen width in pixels
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * @return the screen height in pixels
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 10 dp at density 1.5 gives 15.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
