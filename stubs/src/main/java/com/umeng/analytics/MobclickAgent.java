// Stand-in for the Umeng analytics agent (obfuscated member names as the app calls them); it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /** onResume */
    public static void b(Context context) {
    }

    /** onPause */
    public static void a(Context context) {
    }

    /** profile sign-in */
    public static void c(String userId) {
    }
}
