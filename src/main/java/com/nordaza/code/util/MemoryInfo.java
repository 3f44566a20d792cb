package com.nordaza.code.util;

import android.app.ActivityManager;
import android.content.Context;

import com.nordaza.code.base.KutingshuoLibrary;

public class MemoryInfo {
    /** Heap an app needs to decode images at 4 bytes a pixel. */
    private static final long MIN_HEAP = 64L * 1024 * 1024;

    /** Clears KutingshuoLibrary.memoryCanUsed when the device is low on memory or the heap is small; returns the flag. */
    public static boolean getMemortCanUsed(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        KutingshuoLibrary app = KutingshuoLibrary.getInstance();
        if (info.lowMemory || Runtime.getRuntime().maxMemory() < MIN_HEAP) {
            app.memoryCanUsed = false;
        }
        return app.memoryCanUsed;
    }
}
