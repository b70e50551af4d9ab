/*
 * Two file helpers: one picks a per-app storage directory, preferring external storage, and one
 * runs a recursive chmod in a child process and reports success by its error output.
 */
package com.lordavia.watermark.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类.
 */
public class FileUtils {
    /**
     * Returns the full path for a specific path type.
     *
     * @param context 应用程序上下文.
     * @param storageType 存储的类型(图片, 电影, ...).
     * @return 请求存储类型的全路径.
     */
    public static File getStorageDir(Context context, String storageType) {
        File storageDir = null;

        // External storage is used only when mounted and when getExternalFilesDir returns an
        // existing directory; otherwise the private internal directory from getDir is returned,
        // which the platform creates if needed.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            // 获得外置文件目录
            storageDir = context.getExternalFilesDir(storageType);

            // 检查它是否创建成功
            if (storageDir != null && storageDir.exists() && storageDir.isDirectory()) {
                return storageDir;
            }
        }

        storageDir = context.getDir(storageType, Context.MODE_PRIVATE);

        return storageDir;
    }

    /**
     * 给出的路径设置权限
     *
     * @param pmode Permission,像 "777" 或者 "666"
     * @param path 路径
     * @return 权限值是否修改成功(错误输出为空)
     */
    public static boolean chmodPath(String pmode, File path) {
        boolean result = false;
        String command = null;

        // A missing path returns false without running anything.
        if (path.exists()) {
            command = "chmod -R " + pmode + " " + path.getAbsolutePath();
            Runtime runtime = Runtime.getRuntime();
            InputStream errIs = null;
            Process process = null;
            try {
                process = runtime.exec(command);
                errIs = process.getErrorStream();

                // Success means the error stream ended without a single byte; the read blocks
                // until chmod writes an error or closes the stream. The exit code is not checked,
                // and an IOException from exec leaves the result false.
                if (errIs.read() == -1) {
                    result = true;
                }
            } catch (IOException e) {
            } finally {
                if (errIs != null) {
                    try {
                        errIs.close();
                    } catch (IOException e) {
                    }
                }
                // Ends the process and closes its other streams.
                if (process != null) {
                    process.destroy();
                }
            }
        }

        return result;
    }
}
