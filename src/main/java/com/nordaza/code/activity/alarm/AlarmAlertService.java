/*
 * Alerts for one fired alarm per start command: it reads the Alarm from the intent, optionally
 * vibrates, and, unless the alarm is silent, plays its tone on the alarm stream with a new
 * MediaPlayer. The service stops itself when there is no alarm, when the alarm is silent, when
 * playback setup throws, or when the tone completes; onDestroy releases the player.
 */
package com.nordaza.code.activity.alarm;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * Alert for a fired alarm (action com.nordaza.code.activity.alarm.ALARM_ALERT, extra
 * "intent.extra.alarm"): vibrates if asked and plays the alarm's tone once unless it is silent;
 * the player opened from the notification then plays the lesson.
 */
public class AlarmAlertService extends Service {
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Alarm alarm = intent == null ? null : (Alarm) intent.getParcelableExtra("intent.extra.alarm");
        // Pattern: no delay, then three 800 ms buzzes separated by 400 ms pauses; repeat index -1
        // plays it once.
        if (alarm != null && alarm.vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{0, 800, 400, 800, 400, 800}, -1);
        }
        if (alarm == null || alarm.silent) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Drops a player left from an earlier start so two tones never play at once.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stopSelf() without an id stops the service even if newer start commands have
                // arrived since.
                stopSelf();
            }
        });
        try {
            // The stream type is set before setDataSource and prepare, so the tone follows the
            // alarm volume.
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(this, alarm.alert);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
