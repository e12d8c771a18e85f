/*
 * Gathers device and network details for login payloads and device reports, reading them through
 * the static AppActivity.context and AppActivity.app. get and getVisitor build JSON objects for
 * platform and visitor logins. The remaining readers return plain strings. Most readers swallow
 * failures and fall back to "" or "unknown" rather than throwing. getNetwork chains the two
 * getNetworkTypeName overloads: the private one picks Wi-Fi or the mobile subtype, the public one
 * names the subtype, and getNetwork folds that name into a generation label.
 */
package net.sy599.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class GetLoginParam {

    /**
     * Builds the platform-login payload with token, uid and the Wi-Fi MAC; mac stays "" when it
     * can't be read. Returns null only if a JSONObject put throws.
     */
    public static JSONObject get(String token, String account) {
        JSONObject loginParam = new JSONObject();
        try {
            loginParam.put("token", token);
            loginParam.put("uid", account);
            String mac = "";

            // Any failure reaching Wi-Fi info, such as a null service or connection info, is
            // swallowed so the payload is still built.
            try {
                WifiManager wifiMan = (WifiManager) AppActivity.context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                if (wifiInf.getMacAddress() != null) {
                    mac = wifiInf.getMacAddress();
                }
            } catch (Exception e) {

            }


            loginParam.put("mac", mac);

        } catch (Exception e) {
            Log.d("sy599", "平台登录成功,但是解析参数失败");
            return null;
        }
        return loginParam;
    }

    /**
     * Visitor payload with imei and mac, each "" when unavailable; SDKHelper.sdkVisitorLogin later
     * overwrites imei with its own choice.
     */
    public static JSONObject getVisitor() {
        JSONObject loginParam = new JSONObject();
        try {

            String mac = "";
            try {
                WifiManager wifiMan = (WifiManager) AppActivity.context.getSystemService(Context.WIFI_SERVICE);

                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                if (wifiInf.getMacAddress() != null) {
                    mac = wifiInf.getMacAddress();
                }
            } catch (Exception e) {

            }

            String imei = "";
            try {
                TelephonyManager tm = (TelephonyManager) AppActivity.app.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId requires the phone-state permission; without it a SecurityException
                // is thrown and imei stays "".
                try {
                    if (tm.getDeviceId() != null) {
                        imei = tm.getDeviceId();
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            }
            loginParam.put("imei", imei);
            loginParam.put("mac", mac);

        } catch (Exception e) {
            Log.d("sy599", "平台登录成功,但是解析参数失败");
            return null;
        }
        return loginParam;
    }

    /**
     * Replaces each character outside ASCII letters and digits with an underscore, so "SM-G9500
     * Pro" becomes "SM_G9500_Pro".
     */
    public static String stringFilter(String str) {
        String regEx = "[^a-zA-Z0-9]";

        try {
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            str = m.replaceAll("_");
        } catch (PatternSyntaxException e) {
            return "";
        }
        return str;
    }

    /**
     * 获取设备类型
     */
    public static String devicetype(Activity cocos2dxActivity) {
        // The "unknown" default survives only if reading Build.MODEL throws; either way the result
        // passes through stringFilter.
        String device_type = "unknown";
        try {
            device_type = Build.MODEL;
        } catch (Exception e) {

        }
        device_type = stringFilter(device_type);
        return device_type;
    }

    /**
     * Prefers the telephony device id and falls back to ANDROID_ID from Settings.Secure when that
     * is empty. Returns "unknown" when both yield nothing or anything throws.
     */
    public static String getIMEI(Activity cocos2dxActivity) {

        try {
            String imei = "";
            TelephonyManager tm = (TelephonyManager) AppActivity.app.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (tm.getDeviceId() != null) {
                    imei = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            if (imei.equals("")) {// 备用方法
                imei = Settings.Secure.getString(
                        AppActivity.app.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            // The ANDROID_ID lookup can return null, which is why the value is checked again here.
            if (imei != null) {
                return imei;
            } else {
                return "unknown";
            }
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * 获取设备mac地址
     */
    public static String getMAC(Activity cocos2dxActivity) {
        // Returns the Wi-Fi MAC, or "unknown" when it is null or the lookup fails.
        try {
            WifiManager wifiMan = (WifiManager) AppActivity.context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if (wifiInf.getMacAddress() != null) {
                return wifiInf.getMacAddress();
            } else {
                return "unknown";
            }
        } catch (Exception e) {
            return "unknown";
        }

    }

    /**
     * 获取设备分辨率
     */
    public static String getResolution(Activity cocos2dxActivity) {

        // Formats the default display as width x height in pixels, e.g. "1080x1920". There is no
        // exception handling, so AppActivity.app must be set and attached to a window.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        AppActivity.app.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }

    /**
     * 获取Android版本
     */
    public static String getOSRelease(Activity cocos2dxActivity) {
        String OSRelease = "unknown";
        try {
            OSRelease = Build.VERSION.RELEASE;
        } catch (Exception e) {

        }
        return OSRelease;
    }

    /**
     * 获取运营商
     */
    public static String getOP(Activity cocos2dxActivity) {
        // Maps the SIM operator code to a carrier name; two codes share the first name. Any
        // unlisted code, including an empty one, gives "unknown".
        TelephonyManager tm = (TelephonyManager) cocos2dxActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm.getSimOperator();
        String ret = "unknown";
        if (op == null) return ret;

        if (op.equals("46000") || op.equals("46002")) {
            ret = "中国移动";
        } else if (op.equals("46001")) {
            ret = "中国联通";
        } else if (op.equals("46003")) {
            ret = "中国电信";
        }

        return ret;
    }

    public static String getNetwork(Activity pActivity) {
        // Folds the detailed name into a coarse generation label. Names matched by no branch, such
        // as "WIFI", "CDMA - 1xRTT", "iDEN", "CDMA - eHRPD" or "UNKNOWN", are returned unchanged.
        String networkTypeName = getNetworkTypeName();

        if (null != networkTypeName) {
            if (networkTypeName.equals("GPRS") || networkTypeName.equals("EDGE")) {
                networkTypeName = "2G";
            } else if (networkTypeName.equals("CDMA")) {
                networkTypeName = "电信 2G";
            } else if (networkTypeName.startsWith("CDMA - EvDo")) {
                networkTypeName = "电信 3G";
            } else if (networkTypeName.equals("LTE")) {
                networkTypeName = "4G";
            } else if (networkTypeName.startsWith("HS") || networkTypeName.equals("UMTS")) {
                networkTypeName = "3G";
            }
        }

        return networkTypeName;
    }
    /**
     * 获取网路类型
     */
    private static String getNetworkTypeName() {
        // Gives "UNKNOWN" when AppActivity.app, the connectivity service or the active network is
        // null. Wi-Fi gives "WIFI" and mobile uses the subtype name. Other connection types also
        // end as "UNKNOWN", via NETWORK_TYPE_UNKNOWN.
        String type = "UNKNOWN";

        if (null != AppActivity.app) {

            ConnectivityManager cm = (ConnectivityManager) AppActivity.app
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_WIFI: {
                            type = "WIFI";
                        }
                        break;
                        case ConnectivityManager.TYPE_MOBILE: {
                            type = getNetworkTypeName(info.getSubtype());
                        }
                        break;
                        default:
                            type = getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
                            break;
                    }
                }
            }
        }

        return type;
    }

    /**
     * Maps a TelephonyManager subtype constant to its display name; any unlisted subtype, such as
     * NETWORK_TYPE_NR, returns "UNKNOWN".
     */
    public static String getNetworkTypeName(int nSubType) {
        switch (nSubType) {
            case TelephonyManager.NETWORK_TYPE_GPRS: {
                return "GPRS";
            }
            case TelephonyManager.NETWORK_TYPE_EDGE: {
                return "EDGE";
            }
            case TelephonyManager.NETWORK_TYPE_UMTS: {
                return "UMTS";
            }
            case TelephonyManager.NETWORK_TYPE_CDMA: {
                return "CDMA";
            }

            case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                return "CDMA - EvDo rev. 0";
            }
            case TelephonyManager.NETWORK_TYPE_EVDO_A: {
                return "CDMA - EvDo rev. A";
            }
            case TelephonyManager.NETWORK_TYPE_EVDO_B: {
                return "CDMA - EvDo rev. B";
            }
            case TelephonyManager.NETWORK_TYPE_1xRTT: {
                return "CDMA - 1xRTT";
            }
            case TelephonyManager.NETWORK_TYPE_HSDPA: {
                return "HSDPA";
            }
            case TelephonyManager.NETWORK_TYPE_HSPA: {
                return "HSPA";
            }
            case TelephonyManager.NETWORK_TYPE_HSPAP: {
                return "HSPA+";
            }
            case TelephonyManager.NETWORK_TYPE_HSUPA: {
                return "HSUPA";
            }
            case TelephonyManager.NETWORK_TYPE_IDEN: {
                return "iDEN";
            }
            case TelephonyManager.NETWORK_TYPE_LTE: {
                return "LTE";
            }
            case TelephonyManager.NETWORK_TYPE_EHRPD: {
                return "CDMA - eHRPD";
            }
            default: {
                return "UNKNOWN";
            }
        }
    }
}
