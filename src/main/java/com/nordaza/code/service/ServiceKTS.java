package com.nordaza.code.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Background service started after sign-in (BroadcastConstants.SERVICE_COMMAND); it has no work of its own, so it stops at once. */
public class ServiceKTS extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
