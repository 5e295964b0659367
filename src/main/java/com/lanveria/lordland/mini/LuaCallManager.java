/*
 * Sends Java-side results to Lua. callLua posts a Runnable to AppGame's Lua thread that raises the
 * named event with the result as text, so callers may be on any thread. getChannelId instead
 * stores the channel symbol in Dict, and onSaveInstanceState calls a Lua function directly.
 */
package com.lanveria.lordland.mini;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.godsdk.GodSDKHelper;

/**
 * Java 调 Lua 的结果：按方法名通过 HandMachine.luaCallEvent 交给 Lua
 */
public class LuaCallManager {
	private static LuaCallManager instance;

	public static LuaCallManager getInstance() {
		if (instance == null) {
			instance = new LuaCallManager();
		}
		return instance;
	}

	/**
	 * For example, onShareResult(-1) raises "onShareResult" with the text "-1".
	 */
	private static void callLua(final String event, final String result) {
		AppGame.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(event, result);
			}
		});
	}

	// 客服未读消息数
	public void getUnreadMsg(int num) {
		callLua("getUnreadMsg", String.valueOf(num));
	}

	// 分享结果：1 完成，0 取消，-1 出错
	public static void onShareResult(int result) {
		callLua("onShareResult", String.valueOf(result));
	}

	public static void onDumpFileUpload(int result) {
		callLua("onDumpFileUpload", String.valueOf(result));
	}

	public static void getChannelId() {
		// Written under table "getChannelId", key "channelId", on the caller's thread; no event is
		// raised.
		Dict.setString("getChannelId", "channelId",
				GodSDKHelper.getInstance().getChannelSymbol(AppGame.getInstance()));
	}

	public static void onSaveInstanceState() {
		Sys.callLua("NativeEvent.onSaveInstanceState");
	}
}
