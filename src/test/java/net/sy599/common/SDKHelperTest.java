/*
 * Covers SDKHelper's simple queries, the logging in sdkSubmitData and the exit dialog, each on a
 * freshly started game. The exit dialog is shown through the main looper, so the test idles it
 * before reading the dialog and again after the click.
 */
package net.sy599.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Queries, role data and exit. */
public class SDKHelperTest extends GameTest {

    @Before
    public void start() {
        startGame();
    }

    @Test
    public void queries() {
        AppActivity.setLoginWay(AppActivity.LOGIN_PF_QQ);
        assertEquals("qq", SDKHelper.getLoginWay());
        // Robolectric has no WeChat app installed.
        assertFalse(SDKHelper.isInstalledWechat());
        assertEquals(Locale.getDefault().getCountry(), SDKHelper.getLocale());
        // Account management is reported as off.
        assertEquals("{\"accountManage\":false}", SDKHelper.getOtherFunctionList());
    }

    @Test
    public void submitDataLogsTheRoleOrError() {
        SDKHelper.sdkSubmitData("{\"exp\":\"0\",\"level\":\"1\",\"uid\":\"u7\",\"name\":\"Ann\","
                + "\"serverId\":\"3\",\"serverName\":\"S3\"}");
        SDKHelper.sdkSubmitData("{\"exp\":\"0\"}");
        int logs = ShadowLog.getLogsForTag("sy599").size();
        // The complete role logs its fields joined by commas, third from the end. The incomplete
        // role's "error" is the last line, so exactly one other sy599 line falls between them.
        assertEquals("0,1,u7,Ann,3,S3", ShadowLog.getLogsForTag("sy599").get(logs - 3).msg);
        assertEquals("error", ShadowLog.getLogsForTag("sy599").get(logs - 1).msg);
    }

    @Test
    public void exitAsksAndCancelCloses() {
        SDKHelper.sdkExit();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("確定退出游戲嗎?", shadowOf(dialog).getMessage());

        // The neutral button cancels the exit. The dialog closes and no reminder alarm is left
        // scheduled.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
