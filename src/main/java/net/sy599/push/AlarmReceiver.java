/*
 * Turns an alarm broadcast into a shown notification and arms the next alarm in the chain. It
 * first reads the "push" setting from local storage. It then builds the notification from the
 * extras AlarmSender.send put in the intent and posts it under the alarm id. Last, it schedules
 * the following index through PushManager and AlarmSender.
 */
package net.sy599.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.game.girlwar.R;

import java.lang.reflect.Field;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String info = "get data start！";
		try {
			// Storage is opened, read once and released with destory before any of the
			// notification work runs.
			Cocos2dxLocalStorage.init(context, "jsb.sqlite", "data");
			// getItem gives "" for a missing item, so only a stored value of exactly "no"
			// suppresses the push.
			String pushSetting = Cocos2dxLocalStorage.getItem("push") + "";
			Cocos2dxLocalStorage.destory();
			// Appending "" turns a null result into the text "null", so equals is always called on
			// a real string.
			if (pushSetting.equals("no")) {
				return;
			}
			int id = intent.getIntExtra("id", 0);
			String title = intent.getStringExtra("title");
			String msg = intent.getStringExtra("msg");
			String appPackage = intent.getStringExtra("appPackage");
			int index = intent.getIntExtra("index", 0);
			info = "get all data！"+msg;
			
			NotificationManager nm = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
			Notification n = new Notification(R.array.send_emoji_item, msg, System.currentTimeMillis());
			n.defaults = Notification.DEFAULT_SOUND;
				
			n.icon = R.drawable.icon;// 通知左边图片
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(appPackage);
			launch.putExtra("startupFlag", "notification");
			PendingIntent pi = PendingIntent.getActivity(context, 0, launch, 0);
			n.contentIntent = pi;
			n.extras.putString(Notification.EXTRA_TITLE, title);
			n.extras.putString(Notification.EXTRA_TEXT, msg);
			// 系统通知布局中图标控件的 id
			Field field = Class.forName("com.android.internal.R$id").getField("icon");
			field.setAccessible(true);
			int systemIcon = field.getInt(null);
			if (n.contentView != null) {
				n.contentView.setImageViewResource(systemIcon, R.drawable.icon);
			}
			info = "start tongzhi！";
			nm.notify(id, n);
			// A chain started by addPush at index 0 runs through index 10: index 9 schedules index
			// 10, and index 10 schedules nothing, giving at most 11 notifications.
			if (index < 10) {
				int newIndex = index+1;
				Long time = PushManager.getTargetTime(newIndex);
				AlarmSender.getInstance().send(context, PushManager.id, time, context.getResources().getString(R.string.app_name),
						PushManager.msg, newIndex);
			}

		} catch (Exception ex) {
			// info names the last step reached, so the toast shows roughly how far onReceive got
			// before the failure.
			Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
		}
	}
}
