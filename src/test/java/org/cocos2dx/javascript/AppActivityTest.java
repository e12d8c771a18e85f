/*
 * Checks that onCreate fills the static clients and removes hot-update files when the stored
 * versionCode differs from the app's. It also checks that the stored code is rewritten, that the
 * pending reminder is cancelled, and that sdkInit answers the game with its init callback.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import java.io.File;
import java.util.Arrays;

import net.sy599.common.SDKHelper;
import net.sy599.push.PushManager;

import org.junit.Test;

public class AppActivityTest extends GameTest {

    @Test
    public void startMakesClientsClearsOldHotUpdateAndDropsReminder() throws Exception {
        // The stored "0" differs from the manifest's 1, so this start counts as an upgrade.
        new DBHelper(app).add("versionCode", "0");
        File src = new File(app.getFilesDir(), "src");
        assertTrue(new File(src, "js").mkdirs());
        PushManager.addPush(app);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Exactly one reminder is pending before the start, so the empty list afterwards shows
        // that onCreate cancelled it.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        AppActivity activity = startGame();

        assertSame(activity, AppActivity.app);
        assertNotNull(AppActivity.context);
        assertNotNull(AppActivity.mTencent);
        assertNotNull(AppActivity.wx_api);
        assertFalse(src.exists());
        assertEquals("1", new DBHelper(app).get("versionCode"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void sdkInitAnswersTheGame() {
        startGame();
        SDKHelper.sdkInit();
        assertEquals(Arrays.asList("SdkUtil.sdkInitcb()"), scripts());
    }
}
