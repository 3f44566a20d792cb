// Stand-in for the Umeng push message handler base class.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    /** A custom (not displayed) message arrived. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** Builds the notification for a displayed message; null shows nothing. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
