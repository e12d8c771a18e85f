/*
 * Starts or stops the push chain under one fixed alarm id and message, and computes when each push
 * fires.
 */
package net.sy599.push;

import android.content.Context;
import android.util.Log;

import com.game.girlwar.R;

import java.util.Date;

public class PushManager {
	
	public static final String msg = "主人～カバンが満杯になっちゃったよ！";
	public static final int id = 754321;
	
	public static final int dayMiseconds = 1000 * 60 * 60 * 12;
	
	public static final int interval = 1000 * 60 * 60 * 12;

	public static final int addInterval = 1000 * 60 * 60 * 12;
	
	public static void addPush(Context context) {
		Long time = getTargetTime(0);
		AlarmSender.getInstance().send(context, PushManager.id, time, context.getResources().getString(R.string.app_name),
				PushManager.msg, 0);
	}

	/**
	 * Fires 12 h from now plus 12 h per index, moved to 9:00 if it lands before 9 and 12 h later
	 * if it lands at 22:00 or after. For example, at 10:00 with index 0 the raw time 22:00 becomes
	 * 10:00 next day.
	 */
	public static Long getTargetTime(int index) {
		Date date = new Date();
		Long time = date.getTime()+addInterval+interval*index;
		Date newDate = new Date(time);
		if (newDate.getHours() < 9) {
			newDate.setHours(9);
			newDate.setMinutes(0);
			newDate.setSeconds(0);
		} else if (newDate.getHours() > 21) {
			newDate.setTime(newDate.getTime() + addInterval);
		}
		Log.d("sy599", "time:" + newDate);
		return newDate.getTime();
	}
	
	public static void cancelPush(Context context){
		AlarmSender.getInstance().cancel(context, PushManager.id);
	}
}
