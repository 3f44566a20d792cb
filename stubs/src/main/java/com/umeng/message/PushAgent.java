// Stand-in for the Umeng push agent: a locally made device token and handlers a caller can feed messages to.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static final String PREFS = "push_agent_stub";
    private static PushAgent instance;
    private final Context context;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One per application. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Nothing to do without a push service. */
    public void onAppStart() {
    }

    /** Makes (once) and keeps a token from the package name and a random UUID, then calls back. */
    public void enable(IUmengRegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        if (token.isEmpty()) {
            token = context.getPackageName() + "-" + UUID.randomUUID();
            sp.edit().putString("token", token).commit();
        }
        callback.onRegistered(token);
    }

    /** The device token, or "" before enable. */
    public String getRegistrationId() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", "");
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * Hands a message to the stored message handler as the push channel would: a custom message
     * goes to dealWithCustomMessage(); otherwise the handler's getNotification() builds a
     * notification, which is posted.
     */
    public void deliverMessage(UMessage msg, boolean custom) {
        if (messageHandler == null) {
            return;
        }
        if (custom) {
            messageHandler.dealWithCustomMessage(context, msg);
        } else {
            Notification n = messageHandler.getNotification(context, msg);
            if (n != null) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify((int) System.currentTimeMillis(), n);
            }
        }
    }

    /** Reports a click on the notification of msg to the stored click handler. */
    public void clickNotification(UMessage msg) {
        if (clickHandler != null) {
            clickHandler.dealWithCustomAction(context, msg);
        }
    }
}
