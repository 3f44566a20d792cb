package com.nordaza.code.activity.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the device and turns the screen on before an alarm alert.
 */
public class AlarmAlertHelper {
    // the lock releases itself after this time
    private static final long WAKE_MS = 60 * 1000;

    @SuppressWarnings("deprecation")
    public static void keepScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "alarm:alert");
        wakeLock.acquire(WAKE_MS);
    }
}
