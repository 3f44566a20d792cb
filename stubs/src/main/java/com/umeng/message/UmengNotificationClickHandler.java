// Stand-in for the Umeng notification click handler base class.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    /** The user opened a notification with a custom action. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
