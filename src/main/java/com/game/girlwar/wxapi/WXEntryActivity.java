/*
 * Receives the WeChat SDK callback after an authorization request, exchanges the returned code for
 * an access token over HTTPS, and reports the outcome to the JavaScript game layer through
 * AppActivity.toJsFunC. onCreate hands the launching intent to the shared wx_api, which dispatches
 * to onResp. onResp starts getResult on a background thread and then finishes the activity. The
 * token response goes to MyHandler, which reads the static SDKHelper.bind_pf to decide whether the
 * result becomes the stored WeChat login or only a binding. It then sends either a login callback
 * or a failure callback to JavaScript.
 */
package com.game.girlwar.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.HttpGet;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.lang.ref.WeakReference;

import net.sy599.common.SDKHelper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class WXEntryActivity extends Cocos2dxActivity implements IWXAPIEventHandler {
    /**
     * Message codes for MyHandler; only RETURN_OPENID_ACCESSTOKEN is ever sent by the code here.
     */
    protected static final int RETURN_OPENID_ACCESSTOKEN = 0;
    protected static final int RETURN_NICKNAME_UID = 1;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before handleIntent so it is already in place when getResult's
        // thread uses it.
        mHandler = new MyHandler(this);
        // handleIntent parses the intent WeChat launched this activity with and calls onReq or
        // onResp on this object.
        AppActivity.wx_api.handleIntent(getIntent(), this);
    }

    //微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
    }

    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK carrying a SendAuth.Resp leads to a token exchange. Denied, cancelled and
        // other codes are only logged, and no failure callback reaches JavaScript for them.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i("WXTest", "onResp ERR_AUTH_DENIED");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i("WXTest", "onResp ERR_USER_CANCEL ");
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.i("WXTest", "onResp OK");
                //用户同意
                if (baseResp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) baseResp).code;
                    Log.i("WXTest", "onResp code = " + code);
                    getResult(code);
                }
                break;
            default:
                Log.i("WXTest", "onResp default errCode " + baseResp.errCode);
                break;
        }
        // finish runs on every path, even while getResult's thread is still running; the token
        // handling that follows does not go through the activity.
        finish();
    }

    /**
     * Exchanges the one-time authorization code for token JSON. Network I/O runs on a new thread
     * because Android forbids it on the main thread. A 200 response body, decoded as UTF-8, goes
     * to MyHandler. Any other status, or any exception such as a connection failure, makes
     * JavaScript run SdkUtil.sdkAutoLoginFail().
     */
    private void getResult(final String code) {
        Thread get = new Thread() {
            @Override
            public void run() {
                String result = "";
                //用授权码换取 access_token
                String realUrl = "https://api.weixin.qq.com/sns/oauth2/access_token" +
                        "?appid=" + AppActivity.appid_wechat +
                        "&secret=" + AppActivity.appsecret_wechat +
                        "&code=" + code +
                        "&grant_type=authorization_code";
                CloseableHttpClient httpclient = HttpClients.createDefault();
                HttpGet httpget = new HttpGet(realUrl);
                HttpResponse response = null;
                try {
                    // 执行get请求.
                    response = httpclient.execute(httpget);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        // 获取响应实体.
                        HttpEntity entity = response.getEntity();
                        result = EntityUtils.toString(entity, "utf-8");
                        final Message msg = new Message();
                        msg.what = RETURN_OPENID_ACCESSTOKEN;
                        msg.obj = result;
                        // handleMessage is called directly here, so the JSON handling and the
                        // JavaScript callback run on this background thread rather than on the
                        // handler's looper.
                        mHandler.handleMessage(msg);
                    } else {
                        AppActivity.toJsFunC("SdkUtil.sdkAutoLoginFail()");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppActivity.toJsFunC("SdkUtil.sdkAutoLoginFail()");
                }

            }
        };
        get.start();
    }

    /**
     * Static nested class holding only a weak reference, so it does not keep the finished activity
     * reachable.
     */
    private static class MyHandler extends Handler {
        WeakReference<WXEntryActivity> mainActivityWeakReference;

        public MyHandler(WXEntryActivity activity) {
            mainActivityWeakReference = new WeakReference<WXEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RETURN_OPENID_ACCESSTOKEN:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(result);
                        // When bind_pf equals the WeChat channel (set by
                        // SDKHelper.sdkBindAccount), the token is only forwarded for binding and
                        // the stored login is left alone. After sdkLogin, bind_pf is "", so the
                        // token is saved and login_way becomes WeChat.
                        if (!SDKHelper.bind_pf.equals(AppActivity.LOGIN_PF_WECHAT)) {
                        	AppActivity.initWechatInfo(jo);
                        	AppActivity.setLoginWay(AppActivity.LOGIN_PF_WECHAT);
                        }
                       
                        jo.put("channel", AppActivity.LOGIN_PF_WECHAT);
                        jo.put("bind_pf", SDKHelper.bind_pf);
                        // quote turns the JSON text into an escaped string literal, so it can be
                        // embedded as the single argument of the JavaScript call.
                        AppActivity.toJsFunC("SdkUtil.sdkLogincb(" + JSONObject.quote(jo.toString()) + ")");
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Response text that is not valid JSON ends in the same failure callback
                        // as a failed request.
                        AppActivity.toJsFunC("SdkUtil.sdkAutoLoginFail()");
                    }
                    break;
                case RETURN_NICKNAME_UID:
                    Bundle bundle = (Bundle) msg.obj;
                    String nickName = bundle.getString("nickname");
                    String UID = bundle.getString("unionid");
                    break;
                default:
                    break;
            }
        }
    }


}
