/*
 * Handles an alarm broadcast: it rebuilds the Alarm from raw Parcel bytes, clears its state, then
 * disables a one-shot alarm or reschedules through AlarmStateManager. If the alarm is not stale,
 * it wakes the screen, closes system dialogs and starts AlarmAlertService with the Alarm. It then
 * posts a full-screen notification that opens DetailActivity.
 */
package com.nordaza.code.activity.alarm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.util.Log;

import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.xbzgz.R;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * 闹铃过期超过30分钟则忽略
	 */
	private static final int STALE_ALARM_MS = 30 * 60 * 1000;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onReceive(Context context, Intent intent) {
		Alarm alarm = null;
		// 从Intent中得到一个闹铃对象
		byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
		if (data != null) {
			Parcel in = Parcel.obtain();
			in.unmarshall(data, 0, data.length);
			// unmarshall leaves the read position at the end of the data, so it must be reset to 0
			// before the Alarm constructor reads its fields.
			in.setDataPosition(0);
			alarm = Alarm.CREATOR.createFromParcel(in);
			in.recycle();
		}

		// Without an alarm in the intent, only the schedule is refreshed.
		if (alarm == null) {
			AlarmStateManager.setNextAlert(context);
			return;
		}

		/* 清除这个发出闹铃的闹铃状态 */
		AlarmStateManager.clearAlarmState(context, alarm.id);

		// 禁用已经响过并且不重复的闹铃
		if (!alarm.daysOfWeek.hasAnyDay()) {
			// 如果没有设置某天，就禁用这个闹铃
			AlarmStateManager.setAlarmEnabled(context, alarm.id, false);
		} else {
			// 设置下次闹铃
			AlarmStateManager.setNextAlert(context);
		}

		// 闹铃已过期超过STALE_ALARM_MS则忽略，否则提醒用户
		if (System.currentTimeMillis() > alarm.alarmTime + STALE_ALARM_MS) {
			// STALE_ALARM_MS is 1,800,000 ms. Example: an alarm due at 10:00 that is received at
			// 10:31 is past alarmTime plus 30 minutes and is only logged.
			Log.v("........", "Ignoring stale alarm");
		} else {
			AlarmAlertHelper.keepScreenOn(context);
			/* 发送广播，关闭系统对话框 */
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

			/* 启动闹铃服务 */
			Intent alarmAlert = new Intent(context, AlarmAlertService.class);
			alarmAlert.putExtra("intent.extra.alarm", alarm);
			context.startService(alarmAlert);

			//创建Intent
			Intent playerIntent = new Intent(context, DetailActivity.class);
			// The pending intents use alarm.id as request code and the notification uses it as id,
			// so each alarm gets its own notification slot. FLAG_UPDATE_CURRENT refreshes the
			// extras of an earlier intent for the same alarm.
			playerIntent.putExtra("intent.extra.alarm", true);

			//定义一个PendingIntent，当用户点击通知时打开DetailActivity
			PendingIntent contentIntent = PendingIntent.getActivity(context, alarm.id, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			//定义Notification的各种属性（适配API.Level>=16）
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentIntent(contentIntent)
					.setContentTitle("闹钟")             //设置下拉列表中的标题
					.setContentText("选择暂停或关闭此闹钟")         //设置上下文内容
					.setSmallIcon(R.mipmap.icon)             //设置状态栏中的小图标
					.setAutoCancel(true);            //点击后自动清除

			Notification notification = builder.getNotification();     //将Builder对象转换为普通的Notification
			// FLAG_ONGOING_EVENT keeps the user from swiping the notification away; a tap still
			// removes it through auto-cancel.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT; // 闪灯并设为持续通知
			notification.defaults |= Notification.DEFAULT_LIGHTS;

			//创建全屏通知启动的Intent
			Intent fullScreenIntent = new Intent(context,DetailActivity.class);
			fullScreenIntent.putExtra("intent.extra.alarm", true);
			fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			notification.fullScreenIntent = PendingIntent.getActivity(context, alarm.id, fullScreenIntent, 0);

			//发出状态栏通知
			getNotificationManager(context).notify(alarm.id, notification);

		}
	}

	private NotificationManager getNotificationManager(Context c) {
		return (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

}
