/*
 * Customises the push library's message handling: a custom message is only recorded as clicked,
 * and a notification is built from a custom layout filled with the message title and text.
 */
package com.nordaza.code.thirdparty;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.nordaza.xbzgz.R;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class PushMessageHandler extends UmengMessageHandler {
    @Override
    public void dealWithCustomMessage(final Context context, final UMessage message) {
        // new Handler() binds to the calling thread's Looper, so trackMsgClick runs later on that
        // same thread.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                UTrack.getInstance(context).trackMsgClick(message);
            }
        });
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // msg.title fills the title view and msg.text the text view. The same values are also set
        // through the builder.
        RemoteViews custom = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        custom.setTextViewText(R.id.notification_title, msg.title);
        custom.setTextViewText(R.id.notification_text, msg.text);
        builder.setContent(custom);
        builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker).setAutoCancel(true).setSmallIcon(R.mipmap.icon);
        Notification mNotification = builder.getNotification();
        // On API 10 and below the custom view is also assigned directly to contentView of the
        // built notification.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mNotification.contentView = custom;
        }
        return mNotification;
    }
}
