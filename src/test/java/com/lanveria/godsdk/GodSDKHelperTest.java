/*
 * Robolectric tests that drive GodSDKHelper through a launched Game activity and check what
 * reaches Lua: values in Dict tables, the Lua function names TestSupport records, toasts, dialogs
 * and log lines. TestSupport.reset() runs before each test, and every test calls start(), which
 * launches Game and sets the controller and helper fields. Manifest metadata set through
 * TestSupport.setMetaData picks most branches. It is set before start() when start-up must see it,
 * and before a later call otherwise. TestSupport.idle() follows asynchronous calls so posted work
 * has run before the asserts.
 */
package com.lanveria.godsdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.lanveria.TestSupport;
import com.lanveria.android.push.main.LanveriaPushManager;
import com.lanveria.common.EventCenter;
import com.lanveria.engine.made.Dict;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.lordland.mini.Game;
import com.lanveria.lordland.mini.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GodSDKHelperTest {
	private static final String G = "lanveria_godsdk", I = "IAPResponseInfo";
	/**
	 * Kept so tests can drive the activity through pause, resume and destroy after start().
	 */
	private ActivityController<Game> game;
	private GodSDKHelper h;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private void start() {
		// h is set only here, so a test must call start() before touching the helper.
		game = TestSupport.startGame(new Intent(RuntimeEnvironment.getApplication(), Game.class));
		h = GodSDKHelper.getInstance();
	}

	/**
	 * Counts entries under tag whose message equals msg exactly; tests use it to see whether a
	 * lifecycle or kill call reached the SDK and how often.
	 */
	private static int count(String tag, String msg) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			n += msg.equals(item.msg) ? 1 : 0;
		}
		return n;
	}

	private static String d(String table, String key) {
		return Dict.getString(table, key);
	}

	/**
	 * Clicks a button of the most recently shown dialog, then idles so work the click posts has
	 * run before the caller asserts.
	 */
	private static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		TestSupport.idle();
	}

	@Test
	public void initGivesLuaTheSdkSettingsAndLoginAfterInitOnce() throws Exception {
		// Set before start() so the first init sees them: the comma list "uc,letv" must reach Lua
		// as a JSON array, and the flag makes init call loginAfterInit.
		TestSupport.setMetaData("GODSDK_LOGIN_TAGS", "uc,letv");
		GodSDKHelper.getInstance().setLoginAfterInitFlag(true);
		start();
		assertEquals("[\"218\",\"265\"]", d(G, "pmodes"));
		assertEquals("[\"uc\",\"letv\"]", d(G, "login_tags"));
		assertEquals("aihui", d(G, "default_login_tag"));
		assertEquals("1", d(G, "quit"));
		assertEquals("sina", d(G, "channel_symbol"));
		String cid = LanveriaPushManager.getClientId(RuntimeEnvironment.getApplication());
		// The push client id must be non-empty and copied into the lanveria_push table during
		// start-up.
		assertFalse(cid.isEmpty());
		assertEquals(cid, d("lanveria_push", "lanveria_push_client_id"));
		// init again: loginAfterInit is not called again
		TestSupport.setMetaData("GODSDK_QUIT_REQUIRED", "false");
		// A second init re-reads metadata, so quit becomes "0", yet loginAfterInit must still
		// appear only once in the Lua calls.
		h.init();
		TestSupport.idle();
		assertEquals("0", d(G, "quit"));
		assertEquals(1, Collections.frequency(TestSupport.luaCalls(), "NativeEvent.loginAfterInit"));
	}

	/**
	 * Joins the values of the keys from one table with single spaces; keys result, serialNumber,
	 * pmode give for example "F O1 218", and an empty value leaves two spaces together.
	 */
	private static String info(String table, String... keys) {
		String r = d(table, keys[0]);
		for (int i = 1; i < keys.length; i++) {
			r += " " + d(table, keys[i]);
		}
		return r;
	}

	/**
	 * Requests a payment, idles, then checks that the last Lua call and the latest toast match the
	 * expected outcome.
	 */
	private void pay(String msg, String pmode, String lua, int toast) {
		h.requestGodSDKPay(msg, pmode);
		TestSupport.idle();
		assertEquals(lua, TestSupport.luaCalls().get(TestSupport.luaCalls().size() - 1));
		assertEquals(game.get().getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payAnswersReachLua() throws Exception {
		start();
		// With no test answer set the pay fails with a msg starting "unpaid"; the serial number is
		// the orderid O1 even though porder P1 is also given.
		pay("{\"orderid\":\"O1\",\"porder\":\"P1\"}", "218", "NativeEvent.onPayResponseFail", R.string.pay_fail);
		assertEquals("F O1 218", info(I, "result", "serialNumber", "pmode"));
		assertTrue(d(I, "msg").startsWith("unpaid"));
		GodSDKIAP.setTestAnswer(20101);
		// Without an orderid the porder becomes the serial number; answer 20101 gives a cancel,
		// answer 20102 a failure with the SMS-timeout toast.
		pay("{\"porder\":\"P2\"}", "265", "NativeEvent.onPayResponseCancel", R.string.pay_calcel);
		assertEquals("C P2 265", info(I, "result", "serialNumber", "pmode"));
		GodSDKIAP.setTestAnswer(20102);
		pay("{\"porder\":\"P3\"}", "218", "NativeEvent.onPayResponseFail", R.string.pay_send_sms_timeout);
		assertEquals("F P3", info(I, "result", "serialNumber"));
		GodSDKIAP.setTestAnswer(0);
		// Answer 0 succeeds: the record table gets the orderid with pstate 0, savaRecord is
		// called, and report reads 1.
		pay("{\"orderid\":\"O4\",\"proom\":1}", "218", "NativeEvent.onPayResponse", R.string.pay_success);
		assertEquals("O4 0", info("IAPResponseRecord", "serialNumber", "pstate"));
		assertTrue(TestSupport.luaCalls().contains("NativeEvent.savaRecord"));
		assertEquals("P O4 1 218", info(I, "result", "serialNumber", "report", "pmode"));
	}

	@Test
	public void adsShowAndHideBannerAndExitAdCloseExits() throws Exception {
		start();
		// With no ads channels metadata the request shows nothing, so the latest dialog is still
		// the same object as before.
		TestSupport.setMetaData("GODSDK_ADS_CHANNELS", null);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		h.requestGodSDKADS();
		assertSame(none, ShadowAlertDialog.getLatestAlertDialog());
		TestSupport.setMetaData("GODSDK_ADS_CHANNELS", "lanveria_ads");
		h.requestGodSDKSuspendADS();
		// The banner is found by its tag under the content view; showing sets it VISIBLE and
		// hiding sets it GONE.
		View banner = game.get().findViewById(android.R.id.content).findViewWithTag("godsdk_banner");
		assertEquals(View.VISIBLE, banner.getVisibility());
		h.requestGodSDKHideADS();
		assertEquals(View.GONE, banner.getVisibility());
		h.requestGodSDKADS();
		// The exit ad dialog is titled with the channel name, and its positive button finishes the
		// activity.
		assertEquals("lanveria_ads", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(game.get().isFinishing());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void quitConfirmedExitsAndEndsProcessOnDestroy() throws Exception {
		start();
		h.requestGodSDKQuit();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.get().isFinishing());
		// Only after a confirmed quit does destroy log onKillProcess once and kill the process.
		game.pause().stop().destroy();
		assertEquals(1, count("GodSDKAnalytics", "onKillProcess"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void quitCancelledDestroyOnlyForwardsLifecycle() throws Exception {
		start();
		h.requestGodSDKQuit();
		// Cancelling leaves the activity running, and destroy then neither logs onKillProcess nor
		// kills the process.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.get().isFinishing());
		game.pause().stop().destroy();
		assertEquals(0, count("GodSDKAnalytics", "onKillProcess"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void eventsWriteLoginAndQuitIntoDict() throws Exception {
		start();
		// The checkIsLogin event writes "0" before requestLogin and "1" after it for the same tag.
		EventCenter.getInstance().sendEvent("checkIsLogin", "aihui");
		assertEquals("0", d(G, "login"));
		h.requestLogin("aihui");
		EventCenter.getInstance().sendEvent("checkIsLogin", "aihui");
		assertEquals("1", d(G, "login"));
		// checkIsQuitRequired reads the metadata when the event arrives, so each change shows up
		// on the next event.
		TestSupport.setMetaData("GODSDK_QUIT_REQUIRED", "false");
		EventCenter.getInstance().sendEvent("checkIsQuitRequired", "");
		assertEquals("0", d(G, "quit"));
		TestSupport.setMetaData("GODSDK_QUIT_REQUIRED", "true");
		EventCenter.getInstance().sendEvent("checkIsQuitRequired", "");
		assertEquals("1", d(G, "quit"));
	}

	@Test
	public void lifecycleReachesAnalyticsAndFloatView() throws Exception {
		TestSupport.setMetaData("GODSDK_FLOAT_VIEW_REQUIRED", "true");
		start();
		// With the float view metadata on, start-up's resume reaches analytics and shows the float
		// view once each, and pause reaches both in turn.
		assertEquals(1, count("GodSDKAnalytics", "onResumeSession"));
		assertEquals(1, count("GodSDKAccount", "showFloatView"));
		game.pause();
		assertEquals(1, count("GodSDKAnalytics", "onPauseSession"));
		assertEquals(1, count("GodSDKAccount", "hideFloatView"));
		// a failed re-init turns the analytics session off
		String pkg = game.get().getPackageName();
		// Removing all metadata makes the next init fail; the following resume must not log a
		// second onResumeSession.
		shadowOf(game.get().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = null;
		h.init();
		game.resume();
		assertEquals(1, count("GodSDKAnalytics", "onResumeSession"));
	}

	/**
	 * Idles so the share callback's posted work has run, then returns the result Lua got.
	 */
	private static String share() {
		TestSupport.idle();
		return d("onShareResult", "onShareResult_result");
	}

	@Test
	public void shareResultsReachLua() throws Exception {
		start();
		// Reads the private listener field through TestSupport.get so callbacks can be fired
		// directly; complete, cancel and error must map to 1, 0 and -1.
		ShareListener l = TestSupport.get(GodSDKShare.getInstance(), "mShareListener");
		CallbackStatus s = CallbackStatus.obtain();
		l.onComplete(s, "wx", 0);
		String got = share();
		l.onCancel(s, "wx", 0);
		got += " " + share();
		l.onError(s, "wx", 1);
		assertEquals("1 0 -1", got + " " + share());
	}
}
