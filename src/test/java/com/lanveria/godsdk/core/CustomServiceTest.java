/*
 * Robolectric tests for the customer-service plugin. setUp resets state and launches Game, whose
 * start-up initialises the plugin from manifest metadata into the static CustomServiceConstants
 * fields. The tests then fire the plugin's callback object directly and check what reaches Lua,
 * the log and a registered CServiceListener.
 */
package com.lanveria.godsdk.core;

import static org.junit.Assert.*;

import android.content.Intent;
import com.lanveria.TestSupport;
import com.lanveria.engine.made.Dict;
import com.lanveria.godsdk.callback.*;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.lordland.mini.Game;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startGame(new Intent(RuntimeEnvironment.getApplication(), Game.class));
	}

	/**
	 * Returns the messages logged under tag in log order as one string such as "[a, b]", so whole
	 * sequences compare in one assert.
	 */
	String msgs(String tag) {
		List<String> l = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
			l.add(i.msg);
		}
		return l.toString();
	}

	@Test
	public void initStoresSettingsWithDefaults() throws Exception {
		// Without metadata the defaults hold, and the log must show the plugin reported init
		// success.
		assertEquals("1001 2001 official true false", CustomServiceConstants.GAME_ID + " "
				+ CustomServiceConstants.SITE_ID + " " + CustomServiceConstants.MODEL + " "
				+ CustomServiceConstants.SSL + " " + CustomServiceConstants.ABROAD);
		assertTrue(msgs("GodSDK").contains("plugin onInitSuccess"));
		TestSupport.setMetaData("CustomServiceSDK.MODEL", "test");
		TestSupport.setMetaData("CustomServiceSDK.SSL", "false");
		TestSupport.setMetaData("CustomServiceSDK.ABROAD", "TRUE");
		// Calling setUp again relaunches the game so init re-reads the new metadata; "TRUE" must
		// still read as true.
		setUp();
		assertEquals("test false true", CustomServiceConstants.MODEL + " "
				+ CustomServiceConstants.SSL + " " + CustomServiceConstants.ABROAD);
	}

	@Test
	public void callbacksReachLuaAndTheListener() {
		CustomServiceSDK sdk = (CustomServiceSDK) GodSDK.getInstance()
				.getPluginByType(SDKPluginProtocol.PluginType.SDK);
		// An unread count of 3 reaches Lua through the getUnreadMsg table, with LuaEventCall
		// naming that table and event_call invoked.
		sdk.customerServiceCallBack.onGetUnreadMsgNum(3);
		TestSupport.idle();
		assertEquals("getUnreadMsg", Dict.getString("LuaEventCall", "LuaEventCall"));
		assertEquals("3", Dict.getString("getUnreadMsg", "getUnreadMsg_result"));
		assertTrue(TestSupport.luaCalls().contains("event_call"));
		// Sends codes 100100, 100200 and 100300, and each must log its own message under the error
		// tag.
		for (int code = 100100; code <= 100300; code += 100) {
			sdk.customerServiceCallBack.onError(code, "m");
		}
		assertEquals("[进入客服失败, 设置环境失败, 获取未读消息失败]", msgs("CServiceListener__onError__js"));
		final String[] got = { null };
		// A listener set after init receives dynamic info together with the plugin tag
		// "CustomService".
		GodSDKCService.getInstance().setCServiceListener(new CServiceListener() {
			public void onGetUnreadMsgNum(int n, String t) {}
			public void onError(CallbackStatus s, String t) {}
			public void onGetDynamicInfo(String info, String t) {
				got[0] = info + " " + t;
			}
		});
		sdk.customerServiceCallBack.onGetDynamicInfo("news");
		assertEquals("news CustomService", got[0]);
	}
}
