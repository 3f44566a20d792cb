package com.nordaza.code.util;

import android.content.Context;

public class AndroidUtils {

    /** The app's versionCode as text; "" when it cannot be read. */
    public static String getAppVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }
}
