/*
 * The game's Android activity. On create it builds the QQ and WeChat SDK clients, checks the
 * hot-update version and cancels any pending reminder. It keeps itself and its application context
 * in statics so other code can reach them. QQ answers come through onActivityResult into
 * qqloginListener, which may store the session and login way, then hands the answer to JavaScript
 * through toJsFunC. Login state lives in the "user_info" SharedPreferences under login_way,
 * access_token and openid. The static helpers need onCreate to have run first, because they use
 * app and context.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import net.sy599.common.SDKHelper;
import net.sy599.push.PushManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
	public static final String USER_INFO = "user_info";
	public static final String LOGIN_PF_QQ = "qq";
	public static final String LOGIN_PF_WECHAT = "wechat";
	public static final String LOGIN_PF_VISITOR = "visitor";
	// Placeholders: the real ids and secret are the ones QQ's and WeChat's open platforms give the game.
	public static final String appid_qq = "1000000000";
	public static final String appid_wechat = "wx0000000000000000";
	public static final String appsecret_wechat = "00000000000000000000000000000000";

	public static AppActivity app;
	public static Context context;
	public static Tencent mTencent;
	public static IWXAPI wx_api;

	public static IUiListener qqloginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			JSONObject jo = (JSONObject) response;
			try {
				// When SDKHelper.bind_pf is "qq", the stored QQ session and login way are left
				// alone and only the game gets the answer. Otherwise the session is saved and
				// login_way becomes "qq". A missing access_token, expires_in or openid throws
				// JSONException, which is caught here, so the game then gets no callback.
				if (!SDKHelper.bind_pf.equals(LOGIN_PF_QQ)) {
					initOpenidAndToken(jo);
					setLoginWay(LOGIN_PF_QQ);
				}
				jo.put("channel", LOGIN_PF_QQ);
				jo.put("bind_pf", SDKHelper.bind_pf);
				// quote turns the JSON text into a JavaScript string literal, for example
				// {"openid":"x"} becomes "{\"openid\":\"x\"}", so the callback receives a string
				// to parse.
				toJsFunC("SdkUtil.sdkLogincb(" + JSONObject.quote(jo.toString()) + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			Log.i("QQTest", "onError " + e.errorCode + " " + e.errorMessage);
			// Any QQ error is reported to the game as a failed auto login.
			toJsFunC("SdkUtil.sdkAutoLoginFail()");
		}

		@Override
		public void onCancel() {
			Log.i("QQTest", "onCancel");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		context = getApplicationContext();
		mTencent = Tencent.createInstance(appid_qq, context);
		wx_api = WXAPIFactory.createWXAPI(this, appid_wechat, true);
		wx_api.registerApp(appid_wechat);
		FileCacheCleanHelper.checkVersion(this);
		// The reminder that exit scheduled is not needed while the game runs.
		PushManager.cancelPush(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to the QQ SDK, which itself decides whether the request code is
		// its login one.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqloginListener);
	}

	public static void toJsFunC(final String js) {
		// evalString must run on the GL thread. Posting makes this method return at once, and the
		// scripts run later in the order they were posted. It needs app, which onCreate sets.
		app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(js);
			}
		});
	}

	public static void setLoginWay(String loginWay) {
		// apply writes to disk in the background, but the in-memory preferences change at once, so
		// a read right after sees the new value.
		userInfo().edit().putString("login_way", loginWay).apply();
	}

	public static void initWechatInfo(JSONObject json) throws JSONException {
		userInfo().edit().putString("access_token", json.getString("access_token"))
				.putString("openid", json.getString("openid")).apply();
	}

	public static void clearWeChatInfo() {
		userInfo().edit().remove("access_token").remove("openid").apply();
	}

	public static void initOpenidAndToken(JSONObject json) throws JSONException {
		// expires_in arrives as text in seconds. saveSession keeps the whole answer so that a
		// later auto login can reload it.
		mTencent.setAccessToken(json.getString("access_token"), json.getString("expires_in"));
		mTencent.setOpenId(json.getString("openid"));
		mTencent.saveSession(json);
	}

	/**
	 * Uses the context saved in onCreate; before that it is null and this throws
	 * NullPointerException.
	 */
	private static SharedPreferences userInfo() {
		return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
	}
}
