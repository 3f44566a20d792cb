package com.nordaza.code.activity.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;

import java.util.Calendar;

/**
 * Schedules the next enabled alarm of the alarm provider with AlarmManager.
 */
public class AlarmStateManager {

    /**
     * Picks the soonest enabled alarm, stores its time and sets an AlarmManager broadcast to
     * AlarmReceiver carrying the alarm as "intent.extra.alarm_raw"; cancels it when none is enabled.
     */
    public static void setNextAlert(Context context) {
        long now = System.currentTimeMillis();
        Alarm next = null;
        Cursor cursor = context.getContentResolver().query(Alarm.AlarmColumns.CONTENT_URI,
                Alarm.AlarmColumns.PROJECTION, Alarm.AlarmColumns.ENABLED_SELECTION, null,
                Alarm.AlarmColumns.ORDER_BY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm(cursor);
                alarm.alarmTime = nextAlarmTime(now, alarm.hour, alarm.minutes, alarm.daysOfWeek);
                if (next == null || alarm.alarmTime < next.alarmTime) {
                    next = alarm;
                }
            }
            cursor.close();
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (next == null) {
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, flags));
            return;
        }
        Parcel out = Parcel.obtain();
        next.writeToParcel(out, 0);
        intent.putExtra("intent.extra.alarm_raw", out.marshall());
        out.recycle();
        alarmManager.set(AlarmManager.RTC_WAKEUP, next.alarmTime, PendingIntent.getBroadcast(context, 0, intent, flags));
        update(context, next.id, Alarm.AlarmColumns.ALARM_TIME, next.alarmTime);
    }

    /**
     * The first time after now at hour:minutes on a day of the mask (any day when the mask is empty).
     */
    static long nextAlarmTime(long now, int hour, int minutes, Alarm.DaysOfWeek daysOfWeek) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        if (hour < nowHour || (hour == nowHour && minutes <= c.get(Calendar.MINUTE))) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int addDays = daysOfWeek.getNextDayIndex(c);
        if (addDays > 0) {
            c.add(Calendar.DAY_OF_YEAR, addDays);
        }
        return c.getTimeInMillis();
    }

    /**
     * Clears the stored alert time of the alarm that has just fired.
     */
    public static void clearAlarmState(Context context, int alarmId) {
        update(context, alarmId, Alarm.AlarmColumns.ALARM_TIME, 0);
    }

    /**
     * Switches one alarm on or off, then reschedules.
     */
    public static void setAlarmEnabled(Context context, int alarmId, boolean enabled) {
        update(context, alarmId, Alarm.AlarmColumns.ENABLED, enabled ? 1 : 0);
        setNextAlert(context);
    }

    private static void update(Context context, int alarmId, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        context.getContentResolver().update(
                ContentUris.withAppendedId(Alarm.AlarmColumns.CONTENT_URI, alarmId), values, null, null);
    }
}
