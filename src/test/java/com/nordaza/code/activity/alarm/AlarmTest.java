/*
 * Checks the alarm rules in AlarmStateManager, AlarmReceiver and AlarmPreference against the app's
 * own alarm provider and Settings. The tests cover how the next ring time follows the days mask,
 * how a fired one-shot alarm is handled, and how the ringtone preference shows and restores the
 * chosen tone. may builds exact instants for the timing asserts. fire turns an Alarm into the raw
 * parcel extra that the receiver reads.
 */
package com.nordaza.code.activity.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    Application app = RuntimeEnvironment.getApplication();

    /** 2024-05-15 (a Wednesday) at hour:minute. */
    static long may(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() also zeroes seconds and milliseconds, so the instants match nextAlarmTime's
        // results exactly.
        c.clear();
        c.set(2024, Calendar.MAY, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void nextAlarmTimeFollowsTheDaysMask() {
        long now = may(15, 8, 0);
        // With an empty mask the alarm does not repeat, so 7:30 comes before 8:00 and falls on the
        // next day.
        assertEquals(may(16, 7, 30), AlarmStateManager.nextAlarmTime(now, 7, 30, new Alarm.DaysOfWeek(0)));
        // A time equal to now also moves to the next day, so only a strictly later time stays
        // today.
        assertEquals(may(16, 8, 0), AlarmStateManager.nextAlarmTime(now, 8, 0, new Alarm.DaysOfWeek(0)));
        // Mask 0x7f sets all seven day bits, so 9:00, still ahead today, is kept.
        assertEquals(may(15, 9, 0), AlarmStateManager.nextAlarmTime(now, 9, 0, new Alarm.DaysOfWeek(0x7f)));
        // Bit 0 alone gives the Monday five days on, and bit 2 gives Wednesday, a full week on,
        // because today's 7:30 has already passed.
        assertEquals(may(20, 7, 30), AlarmStateManager.nextAlarmTime(now, 7, 30, new Alarm.DaysOfWeek(1)));
        assertEquals(may(22, 7, 30), AlarmStateManager.nextAlarmTime(now, 7, 30, new Alarm.DaysOfWeek(1 << 2)));
    }

    @Test
    public void firedOneShotAlarmIsSwitchedOffAndAStaleOneIgnored() {
        ContentValues v = new ContentValues();
        v.put(Alarm.AlarmColumns.ENABLED, 1);
        Uri uri = app.getContentResolver().insert(Alarm.AlarmColumns.CONTENT_URI, v);
        Alarm alarm = new Alarm();
        alarm.id = (int) ContentUris.parseId(uri);
        // An alarm 31 minutes old counts as stale: the receiver starts no service for it.
        alarm.alarmTime = System.currentTimeMillis() - 31 * 60 * 1000;
        fire(alarm);
        // getNextStartedService removes the intent it returns, so the next check sees only what
        // the second fire started.
        assertNull(shadowOf(app).getNextStartedService());
        alarm.alarmTime = System.currentTimeMillis();
        fire(alarm);
        assertEquals(AlarmAlertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Cursor c = app.getContentResolver().query(uri, Alarm.AlarmColumns.PROJECTION, null, null, null);
        c.moveToFirst();
        // After it rings, the inserted row has been switched off in the provider.
        assertFalse(new Alarm(c).enabled);
        c.close();
    }

    void fire(Alarm alarm) {
        Parcel p = Parcel.obtain();
        alarm.writeToParcel(p, 0);
        // The receiver is called directly with the marshalled parcel bytes under
        // "intent.extra.alarm_raw", the same way an Alarm is carried in the broadcast.
        new AlarmReceiver().onReceive(app, new Intent().putExtra("intent.extra.alarm_raw", p.marshall()));
        p.recycle();
    }

    @Test
    public void alarmPreferenceShowsTheChosenToneOrSilent() {
        AlarmPreference pref = new AlarmPreference(app, Robolectric.buildAttributeSet().build());
        // A null ringtone shows the silent label as the summary.
        pref.onSaveRingtone(null);
        assertEquals("无声", pref.getSummary());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, tone.toString());
        // Saving the default alarm alias and then restoring it yields the tone that
        // Settings.System.ALARM_ALERT points to, not the alias.
        pref.onSaveRingtone(Settings.System.DEFAULT_ALARM_ALERT_URI);
        assertEquals(tone, pref.onRestoreRingtone());
    }
}
