/*
 * Handles back, HOME and exit requests, and each first passes its name and param to Lua through
 * HandMachine.luaCallEvent. After that, back does nothing more and home moves the task to the
 * background. Exit either hands off to the channel SDK's quit or finishes through Utility.exitApp.
 */
package com.lanveria.common;

import com.lanveria.godsdk.GodSDKHelper;
import com.lanveria.lordland.mini.AppGame;
import com.lanveria.lordland.mini.HandMachine;
import com.lanveria.lordland.mini.Utility;

/**
 * 返回键、HOME 键和退出：先告诉 Lua，再做各自的事。
 */
public class KeyDispose {

	public void back(String name, String param) {
		HandMachine.getHandMachine().luaCallEvent(name, param);
	}

	public void home(String name, String param) {
		HandMachine.getHandMachine().luaCallEvent(name, param);
		// true lets the task move back even when this activity is not its root.
		AppGame.getInstance().moveTaskToBack(true);
	}

	// 渠道 SDK 要求时走它的退出流程，否则直接退出
	public void exit(String name, String param) {
		HandMachine.getHandMachine().luaCallEvent(name, param);
		if (GodSDKHelper.getInstance().isQuitRequired()) {
			GodSDKHelper.getInstance().quit();
		} else {
			Utility.instance.exitApp();
		}
	}
}
