// Stand-in for the Umeng message tracker; it records nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;

    public static synchronized UTrack a(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    /** message click */
    public void b(UMessage msg) {
    }
}
