/*
 * Resolves display text from a string resource named by a key.
 */
package com.lordavia.watermark.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * 资源转换工具
 */
public class ResourceUtils {

    /**
     * Looks up a string resource named by the lowercased key in the app's package, so "Save" finds
     * a resource named save; returns the key unchanged when none exists, and null for null or
     * empty input.
     */
    public static final String getStringResourceByName(Context context, String aString) {
        String originalKey;
        if (TextUtils.isEmpty(aString)) {
            return null;
        }
        originalKey = aString;
        String nameString = aString.toLowerCase();
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(nameString, "string", packageName);
        if (resId != 0) {
            try {
                String r = context.getResources().getString(resId);
                return r;
            } catch (Resources.NotFoundException e) {

            }
        }
        return originalKey;
    }
}
