/*
 * Sizes the picker grid from screen metrics, extracts file names, and reads the app label with a
 * fixed fallback.
 */
package com.elvevik.photopicker.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elvevik.photopicker.R;

/**
 * 使用方法工具类
 */

public class UsageUtil {

    private static final String APP_NAME = "PhotoPicker";

    /**
     * 获取Column数量，最小为4
     */
    public static int getNumColumn(Context context) {
        // Gives the screen width in whole inches, with a minimum of 4: 1080 px at 480 dpi gives 2,
        // so the result is 4 columns.
        return Math.max(context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().densityDpi, 4);
    }

    /**
     * 获取每一张的Item宽度
     */
    public static int getItemImageWidth(Context context) {
        int numColumn = getNumColumn(context);
        // Removes the gaps between columns, then splits the rest evenly: 1080 px, 4 columns and 8
        // px spacing give (1080 - 24) / 4 = 264.
        return (context.getResources().getDisplayMetrics().widthPixels
                - (context.getResources().getDimensionPixelOffset(R.dimen.space_size) * (numColumn - 1))) / numColumn;
    }

    public static String getFileName(String filePath) {
        // With no slash, lastIndexOf returns -1, so the whole path is returned.
        return filePath != null ? filePath.substring(filePath.lastIndexOf("/") + 1) : "";
    }

    public static String getAppName(Context context) {
        String versionName = "";
        try {
            versionName += context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).loadLabel(context.getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
            return APP_NAME;
        }
        return versionName;
    }

}
