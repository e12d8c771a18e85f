/*
 * Drives SDKHelper's login, auto login, logout and binding, and plays the apps on the other side.
 * For QQ it answers the activity that was started for result. For WeChat it sends an auth reply
 * that Android routes to WXEntryActivity, which trades the code at a local TokenEndpoint. Results
 * are read from the scripts handed to the game and from the user_info preferences. The WeChat
 * paths finish on another thread, so those tests poll with awaitScripts. Each test gets a fresh
 * activity and endpoint, and the endpoint is stopped afterwards.
 */
package net.sy599.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.game.girlwar.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.wechat.TokenEndpoint;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameTest;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Login, auto login, logout and binding; the game's JavaScript is played by direct calls to SDKHelper. */
public class LoginTest extends GameTest {
    private static final int QQ = ThirdParty.PLATFORM.QQ.toNumber();
    private static final int WECHAT = ThirdParty.PLATFORM.WECHAT.toNumber();
    private static final String FAIL = "SdkUtil.sdkAutoLoginFail()";

    private AppActivity activity;
    private TokenEndpoint tokenEndpoint;

    @Before
    public void start() throws Exception {
        activity = startGame();
        // The endpoint listens on port 443 with the game's WeChat id and secret. As the asserts
        // show, a code such as "C0DE" yields "access_C0DE" and "openid_C0DE", while an empty code
        // is refused.
        tokenEndpoint = new TokenEndpoint(443, AppActivity.appid_wechat, AppActivity.appsecret_wechat);
    }

    @After
    public void stop() {
        tokenEndpoint.stop();
    }

    @Test
    public void visitorLoginKeepsOneGeneratedId() throws Exception {
        SDKHelper.sdkVisitorLogin();
        JSONObject first = lastLogin();
        assertEquals("visitor", first.getString("channel"));
        // The visitor id is 17 digits. The second visitor login reuses it rather than generating a
        // new one.
        assertTrue(first.getString("imei").matches("[0-9]{17}"));
        assertEquals("visitor", SDKHelper.getLoginWay());

        SDKHelper.sdkVisitorLogin();
        assertEquals(first.getString("imei"), lastLogin().getString("imei"));
    }

    @Test
    public void qqLoginAsksQqAndSendsItsAnswer() throws Exception {
        SDKHelper.sdkLogin(QQ);
        answerQq(Activity.RESULT_OK);

        JSONObject login = lastLogin();
        assertEquals("qq", login.getString("channel"));
        assertEquals("qq-openid", login.getString("openid"));
        // bind_pf is empty in a plain login, as opposed to a binding.
        assertEquals("", login.getString("bind_pf"));
        assertEquals("qq", SDKHelper.getLoginWay());
        assertTrue(AppActivity.mTencent.isSessionValid());
    }

    @Test
    public void failedQqLoginTellsTheGame() {
        SDKHelper.sdkLogin(QQ);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A "response" extra that is not JSON makes the QQ SDK report an error, which AppActivity
        // turns into the failure script.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("response", "busy"));
        assertEquals(List.of(FAIL), scripts());
    }

    @Test
    public void cancelledQqLoginSendsNothing() {
        SDKHelper.sdkLogin(QQ);
        // A cancelled result reaches onCancel, which only logs, so nothing is sent and no login
        // way is stored.
        answerQq(Activity.RESULT_CANCELED);
        assertTrue(scripts().isEmpty());
        assertEquals("", SDKHelper.getLoginWay());
    }

    @Test
    public void weChatLoginExchangesTheCode() throws Exception {
        SDKHelper.sdkLogin(WECHAT);
        // WeChat login starts no activity for result; the reply arrives later as a newly started
        // entry activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        replyFromWeChat(BaseResp.ErrCode.ERR_OK, "C0DE");

        JSONObject login = awaitLogin();
        assertEquals("wechat", login.getString("channel"));
        assertEquals("openid_C0DE", login.getString("openid"));
        assertEquals("access_C0DE", userInfo().getString("access_token", ""));
        assertEquals("openid_C0DE", userInfo().getString("openid", ""));
        assertEquals("wechat", SDKHelper.getLoginWay());
    }

    @Test
    public void failedWeChatExchangeTellsTheGame() throws Exception {
        SDKHelper.sdkLogin(WECHAT);
        // An empty code is refused by the endpoint. After that the endpoint is stopped, so the
        // exchange cannot connect. Both cases must give exactly one failure script, and
        // ShadowLog.clear empties the list between them.
        replyFromWeChat(BaseResp.ErrCode.ERR_OK, "");
        assertEquals(List.of(FAIL), awaitScripts());

        ShadowLog.clear();
        tokenEndpoint.stop();
        SDKHelper.sdkLogin(WECHAT);
        replyFromWeChat(BaseResp.ErrCode.ERR_OK, "C0DE");
        assertEquals(List.of(FAIL), awaitScripts());
    }

    @Test
    public void cancelledWeChatLoginSendsNothingAndEnds() {
        SDKHelper.sdkLogin(WECHAT);
        WXEntryActivity entry = replyFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // On cancel the entry activity finishes itself without telling the game.
        assertTrue(entry.isFinishing());
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void autoLoginFollowsTheStoredWay() throws Exception {
        // With no stored way, auto login fails. After a visitor login it repeats the same id, and
        // with stored WeChat info it sends that openid.
        SDKHelper.sdkCheckToken();
        assertEquals(FAIL, scripts().get(0));

        SDKHelper.sdkVisitorLogin();
        String imei = lastLogin().getString("imei");
        SDKHelper.sdkCheckToken();
        assertEquals(imei, lastLogin().getString("imei"));

        AppActivity.initWechatInfo(new JSONObject("{\"access_token\":\"at\",\"openid\":\"wx-openid\"}"));
        AppActivity.setLoginWay(AppActivity.LOGIN_PF_WECHAT);
        SDKHelper.sdkCheckToken();
        assertEquals("wx-openid", lastLogin().getString("openid"));

        SDKHelper.sdkLogin(QQ);
        answerQq(Activity.RESULT_OK);
        // Starting the game again builds a new mTencent, so the QQ auto login must come from the
        // session saved in preferences, not from memory.
        startGame();
        ShadowLog.clear();
        SDKHelper.sdkCheckToken();
        JSONObject login = lastLogin();
        assertEquals("qq", login.getString("channel"));
        assertEquals("qq-token", login.getString("access_token"));
    }

    @Test
    public void autoLoginWithoutItsCredentialsFails() {
        // Each way is set alone, without the id or token it needs, and must give exactly the
        // failure script.
        for (String way : new String[] { AppActivity.LOGIN_PF_VISITOR, AppActivity.LOGIN_PF_WECHAT, AppActivity.LOGIN_PF_QQ }) {
            ShadowLog.clear();
            AppActivity.setLoginWay(way);
            SDKHelper.sdkCheckToken();
            assertEquals(way, List.of(FAIL), scripts());
        }
    }

    @Test
    public void logoutAfterWeChatClearsIt() throws Exception {
        AppActivity.initWechatInfo(new JSONObject("{\"access_token\":\"at\",\"openid\":\"wx-openid\"}"));
        AppActivity.setLoginWay(AppActivity.LOGIN_PF_WECHAT);

        // Logout sends the logout callback, clears the login way and removes the WeChat token and
        // openid.
        SDKHelper.sdkLogout();

        assertEquals(List.of("SdkUtil.sdkLogoutCallback()"), scripts());
        assertEquals("", SDKHelper.getLoginWay());
        assertFalse(userInfo().contains("access_token") || userInfo().contains("openid"));
    }

    @Test
    public void bindWeChatKeepsVisitorUntilSetBindInfo() throws Exception {
        SDKHelper.sdkVisitorLogin();
        ShadowLog.clear();
        // Binding WeChat while logged in as a visitor returns an answer with bind_pf "wechat". The
        // login way and the stored openid stay unchanged until setBindInfo is called with that
        // answer.
        SDKHelper.sdkBindAccount(WECHAT);
        replyFromWeChat(BaseResp.ErrCode.ERR_OK, "B1ND");

        JSONObject bind = awaitLogin();
        assertEquals("wechat", bind.getString("bind_pf"));
        assertEquals("visitor", SDKHelper.getLoginWay());
        assertEquals("", userInfo().getString("openid", ""));

        SDKHelper.setBindInfo(bind.toString());
        assertEquals("wechat", SDKHelper.getLoginWay());
        assertEquals("openid_B1ND", userInfo().getString("openid", ""));
    }

    /** Plays the QQ app: answers the activity that the QQ SDK started. */
    private void answerQq(int resultCode) {
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", ask.getPackage());
        Intent answer = new Intent().putExtra("response",
                "{\"openid\":\"qq-openid\",\"access_token\":\"qq-token\",\"expires_in\":\"7776000\"}");
        shadowOf(activity).receiveResult(ask, resultCode, answer);
    }

    /** Plays the WeChat app: sends its auth reply the way WeChat does, and lets Android start the entry. */
    private WXEntryActivity replyFromWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // send returns true once it has started the entry activity. That intent is then built into
        // a real WXEntryActivity, so its onCreate handles the reply.
        assertTrue(MMessageActV2.send(app, args));
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, started).setup().get();
    }

    private JSONObject lastLogin() throws Exception {
        List<String> scripts = scripts();
        String last = scripts.get(scripts.size() - 1);
        assertTrue(last, last.startsWith("SdkUtil.sdkLogincb("));
        // 19 is the length of "SdkUtil.sdkLogincb(", and the final ")" is dropped. The tokenizer
        // reads the quoted literal back into JSON text, which is then parsed.
        return new JSONObject((String) new JSONTokener(last.substring(19, last.length() - 1)).nextValue());
    }

    /** WXEntryActivity asks the token endpoint on a thread of its own. */
    private JSONObject awaitLogin() throws Exception {
        awaitScripts();
        return lastLogin();
    }

    private List<String> awaitScripts() throws Exception {
        // Polls every 100 ms, up to 300 times (about 30 seconds), and stops as soon as any script
        // appears. scripts() also idles the main looper, which runs the posted GL work.
        for (int i = 0; i < 300 && scripts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        return scripts();
    }

    private SharedPreferences userInfo() {
        return app.getSharedPreferences(AppActivity.USER_INFO, Context.MODE_PRIVATE);
    }
}
