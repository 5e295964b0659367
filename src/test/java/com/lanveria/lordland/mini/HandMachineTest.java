/*
 * Tests the HandMachine parts that need no network. These are listener lists per key and per event
 * name; the back, home and exit keys; version info and the update link; volumes read from Dict;
 * and the luaCallEvent family, which writes results and CallResult codes into Dict. setUp resets
 * state and takes the HandMachine from getHandMachine(). Most tests start Game first because the
 * commands act on the running activity, and the results are read back from Dict or from
 * TestSupport.luaCalls().
 */
package com.lanveria.lordland.mini;

import android.content.Intent;
import android.os.Bundle;

import com.lanveria.TestSupport;
import com.lanveria.engine.made.Dict;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandMachineTest {
	private HandMachine hm;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		hm = HandMachine.getHandMachine();
	}

	/**
	 * Name of the last event Lua was asked to run, as stored under LuaEventCall/LuaEventCall.
	 */
	private static String called() {
		return Dict.getString("LuaEventCall", "LuaEventCall");
	}

	@Test
	public void listenersRunInOrderUntilRemoved() {
		List<String> got = new ArrayList<String>();
		HandMachine.EventFunc a = d -> got.add("a" + d);
		HandMachine.EventFunc s = d -> got.add("s" + ((Bundle) d).getString("x"));
		// Listeners under one key run in the order they were added, and each receives the data
		// passed to handle.
		hm.addEventListener(HandMachine.HANDLER_APP_PAUSE, a);
		hm.addEventListener(HandMachine.HANDLER_APP_PAUSE, d -> got.add("b" + d));
		hm.addEventListener(HandMachine.SETMUSIC, a);
		hm.addEventListener("ev", s);
		Bundle b = new Bundle();
		b.putString("event", "ev");
		b.putString("x", "1");
		hm.handle(HandMachine.HANDLER_APP_PAUSE, 7);
		hm.handle(HandMachine.SETMUSIC, 7);
		// HANDMACHINE_STRING dispatches on the Bundle's event string to the listeners added under
		// that name, and passes them the whole Bundle.
		hm.handle(HandMachine.HANDMACHINE_STRING, b);
		assertEquals(List.of("a7", "b7", "s1"), got);

		// removeEventListener drops one listener from a name, and removeEventListeners drops every
		// listener for a key, so nothing more is recorded.
		hm.removeEventListener("ev", s);
		hm.removeEventListeners(HandMachine.HANDLER_APP_PAUSE);
		hm.handle(HandMachine.HANDLER_APP_PAUSE, 7);
		hm.handle(HandMachine.HANDMACHINE_STRING, b);
		assertEquals(3, got.size());
	}

	@Test
	public void backAndHomeTellLuaAndHomeMovesTaskBack() {
		Game game = TestSupport.startGame(null).get();
		// Each key sends exactly one event_call to Lua and names itself in LuaEventCall; Home also
		// moves the task to the back.
		hm.handle(HandMachine.BACK_KEY, null);
		assertEquals("BackKey", called());
		hm.handle(HandMachine.HOME_KEY, null);
		assertEquals("HomeKey", called());
		assertTrue(shadowOf(game).isTaskMovedToBack());
		assertEquals(List.of("event_call", "event_call"), TestSupport.luaCalls());
	}

	@Test
	public void exitGoesThroughSdkQuitWhenRequired() {
		Game game = TestSupport.startGame(null).get();
		hm.handle(HandMachine.HANDLER_EXIT, null);
		assertEquals("Exit", called());
		assertFalse(game.isFinishing());
		// With quit required by default, Exit first shows a dialog. Its positive button (-1)
		// finishes the game once the main looper has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		TestSupport.idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void exitFinishesWithoutSdkQuit() throws Exception {
		// With GODSDK_QUIT_REQUIRED set to false, Exit finishes the game at once, with no dialog.
		TestSupport.setMetaData("GODSDK_QUIT_REQUIRED", "false");
		Game game = TestSupport.startGame(null).get();
		hm.handle(HandMachine.HANDLER_EXIT, null);
		assertEquals("Exit", called());
		assertTrue(game.isFinishing());
	}

	@Test
	public void versionAndUpdateUrl() {
		Game game = TestSupport.startGame(null).get();
		hm.handle(HandMachine.VERSION, null);
		assertEquals("1", Dict.getString("Version_sync", "versionCode"));
		assertEquals("1.0.0", Dict.getString("Version_sync", "versionName"));
		// With no updateUrl in Dict nothing is started; once a URL is set, a VIEW intent for that
		// URL is started.
		hm.handle(HandMachine.UPDATEVERSION, null);
		assertNull(shadowOf(game).getNextStartedActivity());
		String url = "http://127.0.0.1/new.apk";
		Dict.setString("updateVersion", "updateUrl", url);
		hm.handle(HandMachine.UPDATEVERSION, null);
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + url, i.getAction() + " " + i.getDataString());
	}

	@Test
	public void volumesFromDictWithDefault() {
		// A volume string that parses is used as it is; "loud" does not parse and falls back to
		// 0.5.
		Dict.setString("setBgMusic", "bgMusic__sync", "0.25");
		Dict.setString("setBgSound", "bgSound__sync", "loud");
		hm.handle(HandMachine.SETMUSIC, null);
		hm.handle(HandMachine.SETSOUND, null);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppSound");
		assertEquals("music volume: 0.25", logs.get(0).msg);
		assertEquals("effect volume: 0.5", logs.get(1).msg);
	}

	@Test
	public void luaCallResults() {
		TestSupport.startGame(null);
		// The CallResult codes are 0 for a result, 1 for a null result or a failure, and -1 for a
		// cancel. Failure and cancel also put the event name in LuaEventCall, and each of the four
		// calls reaches Lua once.
		hm.luaCallEvent("A", "r");
		assertEquals("r", Dict.getString("A", "A_result"));
		hm.luaCallEvent("N", null);
		hm.luaCallEventFail("F", "no");
		assertEquals("F", called());
		hm.luaCallEventCancel("C");
		assertEquals("C", called());
		assertEquals("0 1 1 -1", Dict.getString("A", "CallResult") + " " + Dict.getString("N", "CallResult")
				+ " " + Dict.getString("F", "CallResult") + " " + Dict.getString("C", "CallResult"));
		assertEquals(4, TestSupport.luaCalls().size());
	}
}
