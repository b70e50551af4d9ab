/*
 * Reports whether the app holds a runtime permission, picking the check by device release and by
 * the app's target SDK.
 */
package com.lordavia.watermark.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

/**
 * 权限工具类.
 */
public class PermissionUtils {
    /**
     * 检查给定的权限
     *
     * @param context    应用程序上下文
     * @param permission 要检查的权限的名称
     * @return 是否已授予权限
     */
    @TargetApi(23)
    public static final boolean hasPermission(Context context, String permission) {
        boolean isGranted = false;

        int sdkVersion = 0;
        try {
            // If the package lookup fails, sdkVersion stays 0 and the PermissionChecker branch is
            // used.
            sdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo
                    .targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (sdkVersion >= 23) {
                isGranted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                // PermissionChecker also treats a permission revoked through app ops as not
                // granted, which matters for apps targeting below 23; 0 equals PERMISSION_GRANTED.
                isGranted = PermissionChecker.checkSelfPermission(context, permission) == 0;
            }
        } else {
            // Before Marshmallow permissions are granted at install, so the result is always true.
            isGranted = true;
        }

        return isGranted;
    }
}
