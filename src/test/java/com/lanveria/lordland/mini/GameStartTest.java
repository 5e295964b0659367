/*
 * Robolectric tests that drive the app from its launcher activity into Game and check what startup
 * leaves behind: the shortcut broadcast, the start screen, the AppInfo table in Dict, removal of
 * old files after a version change, and the listeners for media, notification clicks, push id and
 * orientation. Each test calls TestSupport.reset() first, and most then start Game through
 * TestSupport.startGame. Results are read back from Dict, where a key never set reads as an empty
 * string, so "" means nothing was written.
 */
package com.lanveria.lordland.mini;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.widget.TextView;

import com.lanveria.TestSupport;
import com.lanveria.engine.made.Dict;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	/**
	 * The Robolectric application taken in setUp. The tests read its broadcasts and files dir from
	 * it, and the version test calls its onCreate again directly.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Counts the broadcasts the app has sent so far that carry the launcher's install-shortcut
	 * action. The first test uses it to show that a second launch sends no second one.
	 */
	private int shortcutBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Builds and sets up the launcher activity, requires that it finishes itself at once, and
	 * returns the intent it started next. The first test checks that this intent points at Game.
	 */
	private Intent launch() {
		LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class).setup().get();
		assertTrue(login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void launcherStartsGameThroughItsStartScreen() {
		assertTrue(app instanceof GameApplication);
		Intent next = launch();
		assertEquals(1, shortcutBroadcasts());
		assertEquals(Game.class.getName(), next.getComponent().getClassName());
		// The flags must match exactly: NEW_TASK | CLEAR_TOP and nothing else, so any extra flag
		// fails here.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		// A second launch must leave the shortcut count at 1.
		launch();
		assertEquals(1, shortcutBroadcasts());

		// Only create() is called, not setup(): the start dialog must already be showing after
		// onCreate, and it must hide once queued main-thread work runs in TestSupport.idle().
		Game game = Robolectric.buildActivity(Game.class, next).create().get();
		assertTrue(game.mStartDialog.isShowing());
		TestSupport.idle();
		assertFalse(game.mStartDialog.isShowing());
		// These are the AppInfo values when no channel symbol is set in the meta-data.
		assertEquals("ddz3_android_sina", Dict.getString("AppInfo", "productName"));
		assertEquals("sina", Dict.getString("AppInfo", "targetPlatform"));
		assertEquals("1.0.0", Dict.getString("AppInfo", "versionName"));
	}

	@Test
	public void channelSymbolGivesAppInfo() throws Exception {
		// The symbol is split on '-'. The first part gives targetPlatform and productName
		// ddz3_android_<part>, the second gives appId, and the third gives appKey in lower case,
		// so abc-123-XYZ gives abc, 123 and xyz.
		TestSupport.setMetaData("GODSDK_CHANNEL_SYMBOL", "abc-123-XYZ");
		Game game = TestSupport.startGame(new Intent()).get();
		assertEquals("abc", game.targetPlatform);
		assertEquals("ddz3_android_abc", game.productName);
		assertEquals("123", Dict.getString("AppInfo", "appId"));
		assertEquals("xyz", Dict.getString("AppInfo", "appKey"));

		// Surrounding spaces are trimmed, and a symbol with only one part still sets the platform.
		TestSupport.setMetaData("GODSDK_CHANNEL_SYMBOL", " qihoo ");
		game = TestSupport.startGame(new Intent()).get();
		assertEquals("qihoo", game.targetPlatform);
		assertEquals("ddz3_android_qihoo", game.productName);

		// An empty symbol falls back to the default platform, and the product name then takes a
		// different form from the one built from a symbol.
		TestSupport.setMetaData("GODSDK_CHANNEL_SYMBOL", "");
		game = TestSupport.startGame(new Intent()).get();
		assertEquals("sina", game.targetPlatform);
		assertEquals("ddz_android_sina_zh", game.productName);
	}

	@Test
	public void newVersionDeletesOldSdkFilesOnce() throws Exception {
		File dir = app.getFilesDir();
		String[] old = { "AndGame.Sdk.jar", "libegmpp.so", "Android.Sdk.Res.dat" };
		for (String name : old) {
			new File(dir, name).createNewFile();
		}
		File other = new File(dir, "save.dat");
		other.createNewFile();
		// LAST_VERSION 0 in the CmccLib preferences makes onCreate treat the start as a new
		// version. The three listed files must be deleted, save.dat must stay, and LAST_VERSION
		// must become 1.
		SharedPreferences share = app.getSharedPreferences("CmccLib", 0);
		share.edit().putInt("LAST_VERSION", 0).commit();

		app.onCreate();
		for (String name : old) {
			assertFalse(name, new File(dir, name).exists());
		}
		assertTrue(other.exists());
		assertEquals(1, share.getInt("LAST_VERSION", 0));

		// LAST_VERSION is now 1, so a second onCreate must leave a recreated old file alone: the
		// cleanup runs once per version change.
		new File(dir, old[0]).createNewFile();
		app.onCreate();
		assertTrue(new File(dir, old[0]).exists());
	}

	@Test
	public void startScreenStaysOnBackUntilHidden() {
		// The dialog is taken after create() only, while it is still showing.
		AppStartDialog dialog = Robolectric.buildActivity(Game.class).create().get().mStartDialog;
		assertTrue(dialog.isShowing());
		// The dialog's content holds a TextView as its first child, and its text must be the
		// by_app_name string.
		TextView view = (TextView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.by_app_name), view.getText().toString());
		// as the dialog's window dispatches keys (Robolectric's window keeps no dispatcher state)
		KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
		// Back is sent as DOWN then UP through one DispatcherState, as a real press would be, and
		// the start screen must stay up.
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(dialog, state, dialog);
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(dialog, state, dialog);
		assertTrue(dialog.isShowing());
		// Only hideLoading closes it, and only after the main looper has run.
		Utility.instance.hideLoading();
		TestSupport.idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void textBoundsCutWideText() {
		TestSupport.startGame(new Intent());
		// Text within maxWidth is stored unchanged under getTextBounds/string.
		Game.getTextBounds("斗地主", "", 20, 1000);
		assertEquals("斗地主", Dict.getString("getTextBounds", "string"));
		// Robolectric's legacy graphics measure text as 0 wide, so only maxWidth 0 is narrower
		Game.getTextBounds("欢乐斗地主", "", 20, 0);
		// Text wider than maxWidth is stored as a prefix of the original followed by "..."; the
		// check accepts a prefix of any length.
		String stored = Dict.getString("getTextBounds", "string");
		assertTrue(stored, stored.endsWith("...") && "欢乐斗地主".startsWith(stored.replace("...", "")));
	}

	@Test
	public void pushClientIdSurvivesRecreation() throws Exception {
		ActivityController<Game> controller = TestSupport.startGame(new Intent());
		// Startup must already have put a non-empty push client id into Dict.
		String clientId = Dict.getString("lanveria_push", "lanveria_push_client_id");
		assertFalse(clientId.isEmpty());
		Bundle saved = new Bundle();
		// Saving state must notify Lua through NativeEvent.onSaveInstanceState, and the bundle
		// must carry what is needed to bring the same id back below.
		controller.saveInstanceState(saved);
		assertTrue(TestSupport.luaCalls().contains("NativeEvent.onSaveInstanceState"));

		// a new process whose push client has no id yet
		TestSupport.reset();
		// The push app id is now empty, yet after setup(saved) the id must equal the one from
		// before.
		TestSupport.setMetaData("LanveriaPushSDK.APP_ID", "");
		Robolectric.buildActivity(Game.class).setup(saved);
		assertEquals(clientId, Dict.getString("lanveria_push", "lanveria_push_client_id"));
	}

	@Test
	public void mediaBroadcastsUpdateSdCardState() {
		TestSupport.startGame(new Intent());
		// The storage state and the broadcast are changed together, so SDCard/exist becomes "0"
		// and then "1" once the main looper has run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		TestSupport.idle();
		assertEquals("0", Dict.getString("SDCard", "exist"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		TestSupport.idle();
		assertEquals("1", Dict.getString("SDCard", "exist"));
	}

	/**
	 * Counts the lines logged under tag Umen that mention match_push_on_notify_click.
	 */
	private int notifyClicks() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Umen")) {
			if (item.msg.contains("match_push_on_notify_click")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void notificationClickIsCounted() {
		TestSupport.startGame(new Intent());
		assertEquals(0, notifyClicks());
		// Only an intent with the app's START action counts as a notification click; the plain
		// intent above logs none.
		TestSupport.startGame(new Intent("com.lanveria.lordland.mini.START"));
		assertEquals(1, notifyClicks());
	}

	@Test
	public void rotationRequestsOrientation() throws Exception {
		// The accelerometer is added before setup so that the orientation listener created during
		// setup has a sensor to register with.
		ActivityController<LoginAcitivity> c = Robolectric.buildActivity(LoginAcitivity.class);
		ShadowSensorManager sensors = shadowOf(c.get().getSystemService(SensorManager.class));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		LoginAcitivity login = c.setup().get();
		OrientationEventListener listener = TestSupport.get(login, "mOrientationListener");
		listener.onOrientationChanged(90);
		// 8 and 0 are the platform's reverse-landscape and landscape constants. 90 and 180 give 8,
		// 300 gives 0, and ORIENTATION_UNKNOWN gives 0 here as well.
		assertEquals(8, login.getRequestedOrientation());
		listener.onOrientationChanged(180);
		assertEquals(8, login.getRequestedOrientation());
		listener.onOrientationChanged(300);
		assertEquals(0, login.getRequestedOrientation());
		listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
		assertEquals(0, login.getRequestedOrientation());
		// Exactly one sensor listener is registered while the activity lives, and destroy must
		// remove it.
		assertEquals(1, sensors.getListeners().size());
		c.destroy();
		assertTrue(sensors.getListeners().isEmpty());
	}
}
