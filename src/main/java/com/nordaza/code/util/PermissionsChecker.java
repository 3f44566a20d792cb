/*
 * Wraps one activity. lacksPermissions tells whether any listed permission is still missing, and
 * getPermissionInit then asks for the whole list at once. Call lacksPermissions first: it returns
 * true only from Android M on, where checkSelfPermission and requestPermissions exist.
 */
package com.nordaza.code.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/** The dangerous permissions the app needs, checked and requested (request code 2048). */
public class PermissionsChecker {
    public static final int REQUEST_CODE = 2048;
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
    };

    private final Activity activity;

    public PermissionsChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean lacksPermissions() {
        // Before M, permissions are granted at install, so none is reported missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String p : PERMISSIONS) {
            // Stops at the first permission that is not granted.
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public void getPermissionInit() {
        // runOnUiThread runs the request at once on the UI thread and otherwise queues it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(PERMISSIONS, REQUEST_CODE);
            }
        });
    }
}
