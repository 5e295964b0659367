/*
 * Robolectric tests for LoginStrategyHandler, which runs GodSDKAccount login and account switch
 * for the tag Lua asks for and sends a result shaped for that tag. ask() writes the request into
 * the LoginInfo table, the handler reads it on start, and answer() idles and reads what Lua got.
 * logins() counts GodSDKAccount log lines, which shows whether a switch logged in again or only
 * returned the existing account.
 */
package com.lanveria.godsdk.login;

import android.content.Intent;
import android.os.Looper;

import com.lanveria.TestSupport;
import com.lanveria.engine.made.Dict;
import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.lordland.mini.AppGame;
import com.lanveria.lordland.mini.Game;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginStrategyHandlerTest {
	private GodSDKAccount sdk;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startGame(new Intent(RuntimeEnvironment.getApplication(), Game.class));
		sdk = GodSDKAccount.getInstance();
	}

	private static void ask(String tag) {
		Dict.setString("LoginInfo", "loginTag", tag);
		Dict.setString("LoginInfo", "loginParams", "{}");
		// Clearing CallResult makes an empty answer mean that nothing was sent for this request.
		Dict.setString(tag, "CallResult", "");
	}

	/** What Lua got: the result on CallResult 0, else CallResult. */
	private static String answer(String tag) {
		// If anything was sent, LuaEventCall must name the tag; a CallResult other than "0" is
		// returned as it is, for example "1" on failure.
		TestSupport.idle();
		String r = Dict.getString(tag, "CallResult");
		if (!r.isEmpty()) {
			assertEquals(tag, Dict.getString("LuaEventCall", "LuaEventCall"));
		}
		return "0".equals(r) ? Dict.getString(tag, tag + "_result") : r;
	}

	private static String login(String tag) {
		ask(tag);
		LoginStrategyHandler.getInstance().startGodSdkLogin();
		return answer(tag);
	}

	private static String switchTo(String tag) {
		ask(tag);
		LoginStrategyHandler.getInstance().startGodSdkSwitchAccount();
		return answer(tag);
	}

	private String id(String tag) {
		return sdk.getUserId(AppGame.getInstance(), tag);
	}

	/**
	 * Raw extra-info map from the SDK's special method for the tag; the unchecked cast assumes a
	 * map comes back.
	 */
	private Map<String, Object> extra(String tag) {
		return (Map<String, Object>) sdk.callSpecialMethod(tag, "getLoginExtraInfos", null, null);
	}

	/**
	 * The JSON must hold every extra entry with an equal value plus exactly more other keys; letv
	 * with more 1 carries its userName.
	 */
	private void assertExtra(String tag, JSONObject r, int more) throws Exception {
		Map<String, Object> x = extra(tag);
		assertEquals(x.size() + more, r.length());
		for (String k : x.keySet()) {
			assertEquals(x.get(k), r.get(k));
		}
	}

	private static int logins(String tag) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GodSDKAccount")) {
			// The trailing comma in the prefix keeps a tag from matching a longer tag that starts
			// the same.
			n += item.msg.startsWith("login " + tag + ",") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void loginResultIsShapedPerTag() throws Exception {
		// Each tag gets its own shape: aihui sends id and name, heyouxi id and sex 0 in three
		// keys, uc only sid, and lenovo only its access token.
		JSONObject r = new JSONObject(login("aihui"));
		assertEquals(2, r.length());
		assertEquals(id("aihui"), r.getString("id"));
		assertFalse(r.getString("name").isEmpty());
		assertTrue(TestSupport.luaCalls().contains("event_call"));
		r = new JSONObject(login("heyouxi"));
		assertEquals(id("heyouxi") + " 0 3", r.getString("id") + " " + r.getInt("sex") + " " + r.length());
		r = new JSONObject(login("uc"));
		assertEquals(1, r.length());
		assertEquals(extra("uc").get("sid"), r.get("sid"));
		r = new JSONObject(login("lenovo"));
		assertEquals(1, r.length());
		Map<?, ?> token = (Map<?, ?>) sdk.callSpecialMethod("lenovo", "getLenovoAccessToken", null, null);
		assertEquals(token.get("token"), r.get("accessToken"));
		r = new JSONObject(login("letv"));
		assertExtra("letv", r, 1);
		assertFalse(r.getString("userName").isEmpty());
		// hisence and wandoujia send the SDK's loginInfo string unchanged, xiaomi exactly its
		// extras, and oppo answers CallResult 1.
		for (String tag : new String[] { "hisence", "wandoujia" }) {
			String info = login(tag);
			assertEquals(extra(tag).get("loginInfo"), info);
		}
		assertExtra("xiaomi", new JSONObject(login("xiaomi")), 0);
		assertEquals("1", login("oppo"));
	}

	@Test
	public void switchAccountFollowsWhatTheSdkSupports() throws Exception {
		// not logged in: plain login; then uc supports switch
		String sid = new JSONObject(switchTo("uc")).getString("sid");
		String uid = id("uc");
		assertEquals(extra("uc").get("sid"), sid);
		assertNotEquals(sid, new JSONObject(switchTo("uc")).getString("sid"));
		assertEquals(uid + "_1", id("uc"));
		// heyouxi supports only logout: logout, then login again; a later logout stays one
		login("heyouxi");
		// The switch logs heyouxi in a second time; a later requestLogout leaves it logged out and
		// adds no third login.
		assertEquals(id("heyouxi"), new JSONObject(switchTo("heyouxi")).getString("id"));
		assertEquals(2, logins("heyouxi"));
		sdk.requestLogout(AppGame.getInstance(), "heyouxi");
		assertFalse(sdk.isLogined(AppGame.getInstance(), "heyouxi"));
		assertEquals(2, logins("heyouxi"));
		// xiaomi supports neither: logout and login at once; hisence gets no action
		login("xiaomi");
		// The xiaomi switch logs in again, giving two logins, while a hisence switch sends nothing
		// and its count stays 1.
		assertExtra("xiaomi", new JSONObject(switchTo("xiaomi")), 0);
		assertEquals(2, logins("xiaomi"));
		login("hisence");
		assertEquals("", switchTo("hisence"));
		assertEquals(1, logins("hisence"));
	}

	@Test
	public void sdkSwitchSuccessLogsHuaweiInAtOnceAndLetvAfterTwoSeconds() throws Exception {
		// The private account listener is read through TestSupport.get so SDK switch callbacks can
		// be fired directly.
		AccountListener l = TestSupport.get(sdk, "mAccountListener");
		ask("huawei");
		l.onSDKSwitchAccountSuccess(CallbackStatus.obtain(), "huawei");
		assertExtra("huawei", new JSONObject(answer("huawei")), 0);
		ask("letv");
		l.onSDKSwitchAccountSuccess(CallbackStatus.obtain(), "letv");
		// The letv result waits 2000 ms: nothing is sent at 1999 ms, and one more millisecond
		// delivers it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals("", answer("letv"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertExtra("letv", new JSONObject(answer("letv")), 1);
		// any other tag: the result is sent at once from the status
		CallbackStatus status = CallbackStatus.obtain();
		// For uc the status extras go to Lua as JSON at once, and no login is started.
		status.getExtras().put("sid", "S1");
		ask("uc");
		l.onSDKSwitchAccountSuccess(status, "uc");
		assertEquals("{\"sid\":\"S1\"}", answer("uc"));
		assertEquals(0, logins("uc"));
	}
}
