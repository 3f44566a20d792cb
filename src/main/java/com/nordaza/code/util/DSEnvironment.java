/*
 * Reports whether the build is debuggable by testing one bit of the application's flags.
 */
package com.nordaza.code.util;

import android.content.pm.ApplicationInfo;

import com.nordaza.code.base.KutingshuoLibrary;

public class DSEnvironment {

    /** True in a debuggable build. */
    public static boolean isDebug() {
        return (KutingshuoLibrary.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
