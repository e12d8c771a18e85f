/*
 * Schedules and cancels the one-shot alarm broadcast that AlarmReceiver turns into a notification.
 * send packs the notification data into an intent for AlarmReceiver. cancel rebuilds a matching
 * PendingIntent from the same class and id to drop the pending alarm, then removes any shown
 * notification with that id.
 */
package net.sy599.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class AlarmSender {
	private static AlarmSender _instance;

	private AlarmSender() {
	}

	public static AlarmSender getInstance() {
		if (_instance == null) {
			_instance = new AlarmSender();
		}
		return _instance;
	}

	/**
	 * 注册闹钟推送
	 * 
	 * @param context
	 *            Context
	 * @param id
	 *            闹钟id
	 * @param targetTime
	 *            触发时间、ms
	 * @param title
	 *            标题
	 * @param msg
	 *            内容
	 * @param index
	 *            推送序号
	 */
	public void send(Context context, int id, long targetTime, String title, String msg, int index) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("msg", msg);
		intent.putExtra("index", index);
		intent.putExtra("appPackage", context.getPackageName());

		// PendingIntents match on component and request code, not extras, so a second send with
		// the same id updates the extras and set replaces the earlier alarm instead of adding
		// another.
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
		// targetTime is wall-clock epoch milliseconds, and RTC_WAKEUP wakes the device when it
		// passes.
		am.set(AlarmManager.RTC_WAKEUP, targetTime, pi);

	}

	/**
	 * 取消推送
	 * 
	 * @param context
	 * @param id
	 */
	public void cancel(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
		am.cancel(pi);
		nm.cancel(id);
	}
}
