// Stand-in for the Umeng analytics agent; it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Counts the app's own account userId as signed in. */
    public static void onProfileSignIn(String userId) {
    }
}
