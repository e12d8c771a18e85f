/*
 * Stand-in for the QQ SDK, which no registry here serves: QQ login is a sign-in service and is not
 * rebuilt. login asks the QQ app by starting an activity for result; QQ's answer (its JSON in the
 * extra "response") comes back through the activity's onActivityResult to onActivityResultData.
 * The session is held in memory and, once saved, in SharedPreferences per app id.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;
    private final Context context;
    private String accessToken;
    private String openId;
    private long expiresTime;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    public void login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        Intent ask = new Intent("com.tencent.mobileqq.LOGIN").setPackage("com.tencent.mobileqq")
                .putExtra("appid", appId).putExtra("scope", scope).putExtra("qrcode", qrcode);
        try {
            activity.startActivityForResult(ask, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            // When QQ is not installed, this stub reports error -1 to the listener, unlike the
            // real QQ SDK, which falls back to a web login page.
            listener.onError(new UiError(-1, "QQ is not installed", null));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        JSONObject response;
        try {
            response = new JSONObject(data.getStringExtra("response"));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "unreadable answer from QQ", String.valueOf(e)));
            return true;
        }
        listener.onComplete(response);
        return true;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresTime;
    }

    public void saveSession(JSONObject session) {
        try {
            JSONObject saved = new JSONObject(session.toString()).put("expires_time",
                    System.currentTimeMillis() + session.getLong("expires_in") * 1000);
            prefs(context, appId).edit().putString("session", saved.toString()).apply();
        } catch (JSONException e) {
            // a session without its expiry is not kept
        }
    }

    public boolean checkSessionValid(String appId) {
        JSONObject session = loadSession(appId);
        return session != null && !session.optString("access_token").isEmpty()
                && !session.optString("openid").isEmpty()
                && System.currentTimeMillis() < session.optLong("expires_time");
    }

    public JSONObject loadSession(String appId) {
        String saved = prefs(context, appId).getString("session", null);
        try {
            return saved == null ? null : new JSONObject(saved);
        } catch (JSONException e) {
            return null;
        }
    }

    public void initSessionCache(JSONObject session) {
        accessToken = session.optString("access_token");
        openId = session.optString("openid");
        expiresTime = session.optLong("expires_time");
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresTime = 0;
        prefs(context, appId).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context, String appId) {
        return context.getSharedPreferences("tencent_" + appId, Context.MODE_PRIVATE);
    }
}
