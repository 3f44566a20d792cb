package com.nordaza.code.thirdparty;

import android.content.Context;

import com.nordaza.code.util.DSEnvironment;
import com.nordaza.code.util.Log;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class CustomMessageClickHandler extends UmengNotificationClickHandler {
    private static final String TAG = CustomMessageClickHandler.class.getSimpleName();

    @Override
    public void dealWithCustomAction(Context context, UMessage uMessage) {
        // Entries are logged only when the message and its extra map are non-null and isDebug() is
        // true. Nothing else is done with the click.
        if(uMessage != null && DSEnvironment.isDebug() && uMessage.extra != null) {
            for(Map.Entry<String, String> entry : uMessage.extra.entrySet()) {
                Log.d(TAG, "custom key:" + entry.getKey() + " value:" + entry.getValue());
            }
        }
    }
}
