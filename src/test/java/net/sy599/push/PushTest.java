/*
 * Tests the reminder chain. PushManager.addPush schedules an RTC_WAKEUP alarm whose intent carries
 * the id, title, message, index and package. AlarmReceiver posts a notification for that intent
 * and schedules the next index, and cancelPush removes both. The tests call onReceive directly
 * with the intent from addPush's alarm, cancelling that alarm first so that later checks see only
 * what the receiver scheduled. A "push" value of "no" in the game's localStorage silences the
 * receiver.
 */
package net.sy599.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.Calendar;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** A reminder is scheduled, delivered as a notification that opens the game, chained and cancelled. */
public class PushTest extends GameTest {
    private static final long HALF_DAY = 12 * 60 * 60 * 1000L;

    /**
     * These fields are set at construction, after the Robolectric runner has set up the
     * application.
     */
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void addPushSchedulesTheFirstReminder() {
        long expected = PushManager.getTargetTime(0);
        PushManager.addPush(app);

        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A tolerance of one second is allowed, because getTargetTime and addPush each read the
        // clock separately.
        assertEquals(expected, alarm.getTriggerAtMs(), 1000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PushManager.id, intent.getIntExtra("id", 0));
        assertEquals("GirlWar", intent.getStringExtra("title"));
        assertEquals(PushManager.msg, intent.getStringExtra("msg"));
        assertEquals(0, intent.getIntExtra("index", -1));
        assertEquals(app.getPackageName(), intent.getStringExtra("appPackage"));
    }

    @Test
    public void targetTimeStaysWithinDaytime() {
        for (int index = 0; index <= 10; index++) {
            // The raw time is now plus half a day per step: index 0 gives now plus 12 hours, and
            // index 3 gives now plus 48 hours. getTargetTime then moves it into daytime.
            long raw = System.currentTimeMillis() + HALF_DAY * (index + 1);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(raw);
            int rawHour = at.get(Calendar.HOUR_OF_DAY);
            at.setTimeInMillis(PushManager.getTargetTime(index));
            // Before 9:00 the target becomes 9:00:00, within half a day of the raw time. Hours 22
            // and 23 move on another half day, so 23:30 becomes 11:30 the next day. Hours 9
            // through 21 stay as they are.
            if (rawHour < 9) {
                assertEquals(9 * 3600, at.get(Calendar.HOUR_OF_DAY) * 3600 + at.get(Calendar.MINUTE) * 60 + at.get(Calendar.SECOND));
                assertTrue(Math.abs(at.getTimeInMillis() - raw) < HALF_DAY);
            } else if (rawHour > 21) {
                assertEquals(raw + HALF_DAY, at.getTimeInMillis(), 1000);
            } else {
                assertEquals(raw, at.getTimeInMillis(), 1000);
            }
        }
    }

    @Test
    public void alarmPostsNotificationThatOpensTheGameAndChainsTheNext() {
        new AlarmReceiver().onReceive(app, firstAlarmIntent());

        Notification n = shadowOf(notifications).getNotification(PushManager.id);
        assertEquals("GirlWar", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PushManager.msg, n.extras.getString(Notification.EXTRA_TEXT));
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("notification", launch.getStringExtra("startupFlag"));
        // The receiver chains the next reminder with the index raised by one.
        Intent next = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(1, next.getIntExtra("index", -1));
    }

    @Test
    public void tenthAlarmChainsNoMore() {
        // At index 10 the notification is still posted, but no further alarm is scheduled.
        Intent last = firstAlarmIntent().putExtra("index", 10);
        new AlarmReceiver().onReceive(app, last);
        assertEquals(1, shadowOf(notifications).size());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void pushSetToNoPostsNothing() {
        // Writes to the same database and table that the engine uses for localStorage, and closes
        // it before the receiver reads it.
        Cocos2dxLocalStorage.init(app, "jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("push", "no");
        Cocos2dxLocalStorage.destory();
        new AlarmReceiver().onReceive(app, firstAlarmIntent());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cancelPushDropsAlarmAndNotification() {
        new AlarmReceiver().onReceive(app, firstAlarmIntent());
        PushManager.cancelPush(app);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The intent that the alarm of addPush delivers; the alarm itself is taken off. */
    private Intent firstAlarmIntent() {
        PushManager.addPush(app);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Cancelling the alarm still leaves its intent readable from the PendingIntent shadow.
        alarms.cancel(alarm.operation);
        return shadowOf(alarm.operation).getSavedIntent();
    }
}
