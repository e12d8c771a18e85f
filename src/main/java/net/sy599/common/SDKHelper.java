/*
 * Static bridge between the JavaScript game layer and the native login SDKs: JavaScript calls
 * these methods, and results return through AppActivity.toJsFunC calls on SdkUtil. The chosen
 * login method is persisted as "login_way" in the AppActivity.USER_INFO shared preferences.
 * sdkCheckToken reads it to auto-login and sdkLogout reads it to pick the logout action. The
 * static bind_pf separates plain login from account binding: sdkLogin and sdkVisitorLogin clear
 * it, sdkBindAccount sets it before starting a QQ or WeChat request, and the WeChat callback reads
 * it. Visitor logins keep a device identifier in Cocos2dxLocalStorage.
 */
package net.sy599.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.sy599.push.Cocos2dxLocalStorage;
import net.sy599.push.PushManager;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {
	/**
	 * Channel being bound, or "" for a plain login; the WeChat token handler reads it and sends it
	 * along with every WeChat result.
	 */
	public static String bind_pf = "";
	private static boolean isGooglePlayEnable;
	public static void sdkInit(){
		Log.d("sy599", "init start");
		AppActivity.toJsFunC("SdkUtil.sdkInitcb()");
	}
    
    /**
     * Passes the login JSON to SdkUtil.sdkLogincb as a single quoted string literal.
     */
    private static void loginSuc(JSONObject loginParam) {
    	AppActivity.toJsFunC("SdkUtil.sdkLogincb(" + JSONObject.quote(loginParam.toString()) + ")");
    }
    
    public static void sdkLog(String msg){
    	Log.d("sy599", msg);
    }
    
    public static void sdkLogout(){
        // Chooses the logout action from the stored login_way: QQ ends the Tencent session, WeChat
        // clears stored token data, and visitor does nothing. After any branch, login_way is
        // cleared and JavaScript is notified.
        String loginWay = AppActivity.context.getSharedPreferences(AppActivity.USER_INFO, Context.MODE_PRIVATE).getString("login_way", "");
        if (loginWay.equals(AppActivity.LOGIN_PF_QQ)) {
            AppActivity.mTencent.logout(AppActivity.app);
		} else if (loginWay.equals(AppActivity.LOGIN_PF_WECHAT)) {
			AppActivity.clearWeChatInfo();
		} else if (loginWay.equals("visitor")) {
			
		}

		AppActivity.setLoginWay("");
		AppActivity.toJsFunC("SdkUtil.sdkLogoutCallback()");
    }
    
    public static void sdkLogin(int loginType){
		bind_pf = "";
    	// loginType is shifted by one to index values(), whose order is INVALIDPLAT, QQ, WECHAT.
    	// So 0 gives QQ, 1 gives WECHAT, and -1 gives INVALIDPLAT, which starts nothing. Values
    	// outside -1..1 throw ArrayIndexOutOfBoundsException.
    	ThirdParty.PLATFORM pf = ThirdParty.PLATFORM.values()[loginType + 1];
        if (pf == ThirdParty.PLATFORM.QQ) {
            // A QQ login starts only when no valid session exists; with a valid session this call
            // sends no callback.
            if (!AppActivity.mTencent.isSessionValid()) {
                AppActivity.mTencent.login(AppActivity.app, "all", AppActivity.qqloginListener, true);
            }
		} else if (pf == ThirdParty.PLATFORM.WECHAT) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "com_game_girlwar";
			// The result arrives asynchronously in WXEntryActivity.onResp.
			AppActivity.wx_api.sendReq(req);
		}
    }
	public static boolean isInstalledWechat() {
		return AppActivity.wx_api.isWXAppInstalled();
	}
    
	/**
	 * Auto-login from stored state. Visitor needs a saved visitor id, WeChat needs both a stored
	 * access token and an openid, and QQ needs a valid cached session. The stored WeChat token is
	 * forwarded as-is without contacting WeChat. Every other case calls sdkAutoLoginFail.
	 */
	public static void sdkCheckToken() {
		SharedPreferences sp = AppActivity.context.getSharedPreferences(AppActivity.USER_INFO, Context.MODE_PRIVATE);
		String loginWay = sp.getString("login_way", "");
		
		if (loginWay.equals(AppActivity.LOGIN_PF_VISITOR)) {
            // Storage is opened before getItem; appending "" turns the returned item into a String
            // for the comparison.
            Cocos2dxLocalStorage.init(AppActivity.app, "jsb.sqlite", "data");
            String saveImei = Cocos2dxLocalStorage.getItem("qj_visitor_imei") + "";
            if(!saveImei.equals("")){
                try {
                    sdkVisitorLogin();
                } catch (JSONException e) {}
            } else {
                AppActivity.toJsFunC("SdkUtil.sdkAutoLoginFail()");
            }
		} else if (loginWay.equals(AppActivity.LOGIN_PF_WECHAT)) {
			String accessToken = sp.getString("access_token", "");
			String openId = sp.getString("openid", "");
			if (!accessToken.equals("") && !openId.equals("")) {
				try {
					JSONObject loginParam = new JSONObject();
					loginParam.put("access_token", accessToken);
					loginParam.put("openid", openId);
					loginParam.put("channel", AppActivity.LOGIN_PF_WECHAT);
					loginSuc(loginParam);
				} catch (Exception e) {
				}
			} else {
				AppActivity.toJsFunC("SdkUtil.sdkAutoLoginFail()");
			}
	    } else if (loginWay.equals(AppActivity.LOGIN_PF_QQ)) {
            if (AppActivity.mTencent.checkSessionValid(AppActivity.appid_qq)) {
                JSONObject jsonObject = AppActivity.mTencent.loadSession(AppActivity.appid_qq);
                // The saved session is loaded into the Tencent instance before its JSON is
                // forwarded with the QQ channel added.
                AppActivity.mTencent.initSessionCache(jsonObject);
                try {
                    jsonObject.put("channel", AppActivity.LOGIN_PF_QQ);
                } catch (Exception e) {}
                loginSuc(jsonObject);
            } else {
                AppActivity.toJsFunC("SdkUtil.sdkAutoLoginFail()");
            }
	    } else {
	    	AppActivity.toJsFunC("SdkUtil.sdkAutoLoginFail()");
	    }
	}
	
	/**
	 * Picks the visitor identifier in this order: telephony device id, then the previously stored
	 * "imei" item, then a newly generated id. The choice is stored under "qj_visitor_imei" so
	 * sdkCheckToken can auto-login next time.
	 */
	public static void sdkVisitorLogin() throws JSONException {
		bind_pf = "";
        JSONObject loginParam = GetLoginParam.getVisitor();
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) AppActivity.app.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				if (tm.getDeviceId() != null) {
					imei = tm.getDeviceId();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

		}

        Cocos2dxLocalStorage.init(AppActivity.app, "jsb.sqlite", "data");
		if (imei.equals("")) {
            imei = Cocos2dxLocalStorage.getItem("imei")+"";
            if (imei.equals("no")||imei.equals("")) {
                // Millisecond time followed by a random 4-digit number from 1000 to 9999. For
                // example "1234567890123" + "4821" is 17 characters and is kept whole; any longer
                // result is cut to its first 17.
                String generated = "" + System.currentTimeMillis() + (int) (1000 + Math.random() * 9000);
                imei = generated.substring(0, Math.min(17, generated.length()));
                Cocos2dxLocalStorage.setItem("imei", imei);
                SDKHelper.sdkLog("input imei:" + imei);
            }
        }
        Cocos2dxLocalStorage.setItem("qj_visitor_imei", imei);
        // The storage is closed only after both writes; the method name is spelled as the class
        // defines it.
        Cocos2dxLocalStorage.destory();
        try {
            // If getVisitor returned null, this put throws NullPointerException. It is caught
            // below, which shows a toast and returns without a callback or a login_way change.
            loginParam.put("imei", imei);
            loginParam.put("channel", AppActivity.LOGIN_PF_VISITOR);
        } catch (Exception e) {
            Toast.makeText(AppActivity.app, "游客登陸失敗", Toast.LENGTH_SHORT).show();
            return;
        }
        // login_way is saved before the callback, so a later sdkCheckToken takes the visitor
        // branch.
        AppActivity.setLoginWay(AppActivity.LOGIN_PF_VISITOR);
        loginSuc(loginParam);
	}

	public static String getLoginWay() {
		return AppActivity.context.getSharedPreferences(AppActivity.USER_INFO, Context.MODE_PRIVATE).getString("login_way", "");
	}
	
	/**
	 * Uses the same loginType mapping as sdkLogin. bind_pf is set before the request so the
	 * response is treated as a binding. Unlike sdkLogin, the QQ login starts even when a session
	 * is valid.
	 */
	public static void sdkBindAccount(int loginType) {
		ThirdParty.PLATFORM pf = ThirdParty.PLATFORM.values()[loginType + 1];
		if (pf == ThirdParty.PLATFORM.QQ) {
			bind_pf = AppActivity.LOGIN_PF_QQ;
            AppActivity.mTencent.login(AppActivity.app, "all", AppActivity.qqloginListener, true);
		} else if (pf == ThirdParty.PLATFORM.WECHAT) {
			bind_pf = AppActivity.LOGIN_PF_WECHAT;

			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "com_game_girlwar";
			AppActivity.wx_api.sendReq(req);
		}
    }
	
	/**设置绑定信息*/
	public static void setBindInfo(String bindInfoJson) {
		
		// Expects JSON with a "bind_pf" key. WeChat or QQ data is stored for those channels, and
		// login_way is set to whatever channel string arrives. A missing key or bad JSON only
		// prints a stack trace.
		try {
			JSONObject js = new JSONObject(bindInfoJson);
			
			String channel = js.getString("bind_pf");
			
			if (channel.equals(AppActivity.LOGIN_PF_WECHAT)) {
				AppActivity.initWechatInfo(js);
			} else if (channel.equals(AppActivity.LOGIN_PF_QQ)) {
				AppActivity.initOpenidAndToken(js);
			}
			AppActivity.setLoginWay(channel);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Parses a role report in which all six keys are required; a missing key throws JSONException
	 * and only "error" is logged. exp "0" sets createRole to 1 and level "1" sets levelUp to 1.
	 */
	public static void sdkSubmitData(String userjson) {

		try {
			SDKHelper.sdkLog(userjson);
			JSONObject js = new JSONObject(userjson);
			String exp = js.getString("exp");
			String level = js.getString("level");
			String uid = js.getString("uid");
			String name = js.getString("name");
			String serverId = js.getString("serverId");
			String serverName = js.getString("serverName");
			SDKHelper.sdkLog(exp+","+level+","+uid+","+name+","+serverId+","+serverName);
			
			int createRole = 0;
			int levelUp = 0;
		    if(exp.equals("0")){
		    	//createrole
		    	createRole = 1;
		    }
		    if(level.equals("1")){
		    	//levelup
		    	levelUp = 1;
		    }
		   
		} catch (Exception e) {
		    SDKHelper.sdkLog("error");
		}
	}
	
	public static void sdkExit(){
		Log.d("sy599", "exit start");
        // runOnUiThread posts the dialog to the UI thread, where Android requires views to be
        // created.
        AppActivity.app.runOnUiThread(new Runnable() {  
      	   public void run() {   
	        	new AlertDialog.Builder(AppActivity.app)   
	            .setTitle("退出游戲")    
	            .setCancelable(false)   
	            .setMessage("確定退出游戲嗎?")   
	            .setPositiveButton("確定",   
	                new DialogInterface.OnClickListener() {   
	               public void onClick(DialogInterface dialog, int which) {   
	               // 点击"确认"后的操作   
	            	   AppActivity.app.finish();
	            	   dialog.dismiss();
						// addPush runs after finish and before System.exit, which ends the process
						// at once.
						PushManager.addPush(AppActivity.context);
	            	   System.exit(0);
	               }   
	               })   
	               .setNeutralButton("取消",   
	                new DialogInterface.OnClickListener() {   
	                 public void onClick(DialogInterface dialog, int which) {   
	                // 点击"取消"后的操作   
	                                	dialog.dismiss();
	                                }   
	                 })   
	                 .create()
	                 .show();
		       }   
		   });        	
    }
	
	public static void switchAcount(){
		
	}
	
	public static void accountManage() {
	}
	
    /**
     * Same exit sequence as sdkExit's confirm button, but it builds the dialog directly, so it
     * must be called on the UI thread.
     */
    private static void msgExitApp() {
		new AlertDialog.Builder(AppActivity.app)   
        .setTitle("tip")    
        .setCancelable(false)   
        .setMessage("嘗試啟動遊戲失敗，請重新啟動")
        .setPositiveButton("確定",
            new DialogInterface.OnClickListener() {   
           public void onClick(DialogInterface dialog, int which) {   
           // 点击"确认"后的操作   
        	   AppActivity.app.finish();
				dialog.dismiss();
				PushManager.addPush(AppActivity.context);
        	   System.exit(0);
           }   
           })   
           .create()
           .show();
    }

    public static String getLocale() {
    	// Returns the country code of the configured locale, such as "CN", or "" when the locale
    	// has no country.
    	return AppActivity.app.getResources().getConfiguration().locale.getCountry();
	}


    /**
     * Returns the JSON text {"accountManage":false}.
     */
    public static String getOtherFunctionList(){
        JSONObject ret = new JSONObject();
        boolean showSwitchId = false;
        try {
            ret.put("accountManage", showSwitchId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("sy599",ret.toString());
        return ret.toString();
    }

    public static void dispose() {

	}

}
