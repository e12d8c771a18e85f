/*
 * Checks the device facts that GetLoginParam reports, using system services that Robolectric
 * controls. They are the carrier name from the SIM operator code, the network class from the
 * active network's type and subtype, the model name with separators replaced, and the screen size.
 * Each case sets the shadow service first and then calls the method on a started activity.
 */
package net.sy599.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device facts the game asks for. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GetLoginParamTest extends GameTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = startGame();
    }

    @Test
    public void operatorNames() {
        String[][] cases = { { "46000", "中国移动" }, { "46002", "中国移动" }, { "46001", "中国联通" },
                { "46003", "中国电信" }, { "31026", "unknown" } };
        for (String[] c : cases) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(c[0]);
            // The operator code is the assertion message, so a failing case names itself. The last
            // code is one the method does not map, and it gives "unknown".
            assertEquals(c[0], c[1], GetLoginParam.getOP(activity));
        }
    }

    @Test
    public void networkClass() {
        assertEquals("WIFI", networkFor(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("2G", networkFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("3G", networkFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals("4G", networkFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // HSPAP counts as 3G here, not 4G.
        assertEquals("3G", networkFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals("UNKNOWN", networkFor(ConnectivityManager.TYPE_ETHERNET, 0));
    }

    @Test
    public void deviceTypeAndResolution() {
        ShadowBuild.setModel("Pixel 7-Pro");
        // Both the space and the hyphen become underscores.
        assertEquals("Pixel_7_Pro", GetLoginParam.devicetype(activity));
        // The class qualifiers fix the screen at 360 by 640 dp at mdpi, where one dp is one pixel.
        assertEquals("360x640", GetLoginParam.getResolution(activity));
    }

    private String networkFor(int type, int subType) {
        // Each call replaces the active network, so one test can check several networks in turn.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
        return GetLoginParam.getNetwork(activity);
    }
}
