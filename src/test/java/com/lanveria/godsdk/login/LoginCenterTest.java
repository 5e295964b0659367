/*
 * Robolectric tests for LoginCenter, which routes login, account change, logout and cancel by a
 * flag to the login implementation registered for it. It posts results to Lua in a Dict table
 * named after the flag, with keys CallResult and the flag plus "_result". The tests also check
 * that flow-window and exit calls reach a delegate that implements the matching interfaces.
 */
package com.lanveria.godsdk.login;

import android.content.Intent;

import com.lanveria.TestSupport;
import com.lanveria.engine.made.Dict;
import com.lanveria.lordland.mini.Game;
import com.lanveria.lordland.mini.HandMachine;
import com.lanveria.lordland.mini.Utility;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginCenterTest {
	private static final String GUEST = HandMachine.kGuestZhLogin, PHONE = HandMachine.kPhoneNumLogin;
	private LoginCenter lc;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startGame(new Intent(RuntimeEnvironment.getApplication(), Game.class));
		lc = LoginCenter.getInstance();
	}

	/** What Lua got for flag, then cleared. */
	private static String lua(String flag) {
		TestSupport.idle();
		// Clearing both keys after reading keeps a stale answer from passing the next check.
		String r = Dict.getString(flag, "CallResult") + " " + Dict.getString(flag, flag + "_result");
		Dict.setString(flag, "CallResult", "");
		Dict.setString(flag, flag + "_result", "");
		return r;
	}

	@Test
	public void flagsRunTheRegisteredLoginOnTheUiThread() throws Exception {
		// Login from a background thread must not answer at once; the result appears only after
		// the main looper idles.
		Thread t = new Thread(() -> lc.login(GUEST, ""));
		t.start();
		t.join();
		assertEquals("", Dict.getString(GUEST, "CallResult"));
		assertTrue(lua(GUEST).startsWith("0 {\"id\":\"guest_"));
		lc.login(PHONE, "{\"phone\":\"13800000000\"}");
		assertEquals("0 {\"phone\":\"13800000000\"}", lua(PHONE));
		lc.changeAccount(PHONE, "{\"phone\":\"13900000000\"}");
		assertEquals("0 {\"phone\":\"13900000000\"}", lua(PHONE));
		// Phone login with empty params fails with CallResult 1 and an empty result.
		lc.login(PHONE, "{}");
		assertEquals("1 ", lua(PHONE));
		lc.logout(GUEST);
		TestSupport.idle();
		// The guest login logs "logout" under the tag Guset.
		List<ShadowLog.LogItem> guest = ShadowLog.getLogsForTag("Guset");
		assertEquals("logout", guest.get(guest.size() - 1).msg);
		int calls = TestSupport.luaCalls().size();
		// An unknown flag must reach no login and make no Lua call.
		lc.login("nope", "{}");
		lc.changeAccount("nope", "{}");
		lc.logout("nope");
		TestSupport.idle();
		assertEquals(calls, TestSupport.luaCalls().size());
		// Cancel answers CallResult 1, and its first Lua call is event_call.
		lc.sendLoginCancel(GUEST);
		assertEquals("1 ", lua(GUEST));
		assertEquals("event_call", TestSupport.luaCalls().get(calls));
	}

	/**
	 * Joins both interfaces so one object can receive login, flow-window and exit calls.
	 */
	interface Both extends LoginInterfaceEx, ExitAppInterface {
	}

	@Test
	public void exitAndFlowWindowReachOnlyTheirImplementers() throws Exception {
		StringBuilder got = new StringBuilder();
		// Registered under "Ex"; show and hide reach it directly, and Utility's exitApp reaches it
		// once the looper idles.
		lc.regist("Ex", new Both() {
			public void login(String p) {
			}

			public void logout() {
			}

			public void changeAccount(String p) {
			}

			public void showFlowWindow() {
				got.append("show ");
			}

			public void hideFlowWindow() {
				got.append("hide ");
			}

			public void exitApp() {
				got.append("exit");
			}
		});
		lc.showFlowWindow();
		lc.hideFlowWindow();
		Utility.instance.exitApp();
		TestSupport.idle();
		assertEquals("show hide exit", got.toString());
		assertTrue(lc.hasExitAppDelegate());
	}
}
