/*
 * Robolectric tests for push registration at start-up and for the push plugin's tag and alias
 * calls. Whether the phone and storage permissions count as granted is controlled by the requested
 * permissions in the package info. The game either registers during start-up or asks for
 * permissions and registers from onRequestPermissionsResult. log() reads the LanveriaPushManager
 * log lines so tests can assert the order of debug and registration lines.
 */
package com.lanveria.godsdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.lanveria.TestSupport;
import com.lanveria.engine.made.Dict;
import com.lanveria.godsdk.callback.*;
import com.lanveria.godsdk.protocol.*;
import com.lanveria.lordland.mini.Game;
import java.lang.reflect.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The log line expected for each registration.
	 */
	String reg = "regist appId = lordland_mini";

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	Game start() {
		return TestSupport.startGame(new Intent(app, Game.class)).get();
	}

	List<String> log() {
		List<String> l = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("LanveriaPushManager")) {
			// Cuts off ", clientId" and all that follows, so lines compare without the generated
			// id.
			l.add(i.msg.replaceAll(", clientId.*", ""));
		}
		return l;
	}

	@Test
	public void grantedRegistersAtInit() {
		Game game = start();
		// Permissions granted: nothing is requested, the log shows debug off then one
		// registration, and the id is copied into Dict.
		assertNull(shadowOf(game).getLastRequestedPermission());
		assertEquals(Arrays.asList("debug off", reg), log());
		String id = GodSDKPush.getInstance().getRegistrationId(game);
		assertNotNull(id);
		assertEquals(id, Dict.getString("lanveria_push", "lanveria_push_client_id"));
	}

	@Test
	public void deniedAsksAndRegistersOnAnyAnswer() {
		// With no requested permissions, start-up asks for two permissions with request code 123,
		// and no id exists yet.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.requestedPermissions = new String[0];
		Game game = start();
		String[] p = shadowOf(game).getLastRequestedPermission().requestedPermissions;
		assertEquals(123, shadowOf(game).getLastRequestedPermission().requestCode);
		assertEquals("[android.permission.READ_PHONE_STATE, android.permission.WRITE_EXTERNAL_STORAGE]",
				Arrays.toString(p));
		assertNull(GodSDKPush.getInstance().getRegistrationId(game));
		assertEquals("", Dict.getString("lanveria_push", "lanveria_push_client_id"));
		// Code 124 is ignored, while code 123 registers on denial and on grant alike, so two
		// registration lines follow.
		game.onRequestPermissionsResult(124, p, new int[] { 0, 0 });
		game.onRequestPermissionsResult(123, p, new int[] { -1, -1 });
		game.onRequestPermissionsResult(123, p, new int[] { 0, 0 });
		assertEquals(Arrays.asList("debug off", reg, reg), log());
		assertEquals(GodSDKPush.getInstance().getRegistrationId(game),
				Dict.getString("lanveria_push", "lanveria_push_client_id"));
	}

	@Test
	public void emptyAppIdRegistersNothingAndDebugModeZeroIsOn() throws Exception {
		// An empty app id skips registration entirely, and a debug mode of "0" logs "debug on".
		TestSupport.setMetaData("LanveriaPushSDK.APP_ID", "");
		TestSupport.setMetaData("LanveriaPushSDK.DEBUG_MODE", "0");
		assertNull(GodSDKPush.getInstance().getRegistrationId(start()));
		assertEquals(Arrays.asList("debug on"), log());
	}

	@Test
	public void tagsAndAliasesAnswerTheirStatus() {
		Game g = start();
		PushPluginProtocol push = (PushPluginProtocol) GodSDK.getInstance()
				.getPluginByType(SDKPluginProtocol.PluginType.PUSH);
		final List<String> got = new ArrayList<String>();
		// A dynamic proxy records each callback as method name, main status, sub status and second
		// argument run together, so any callback the plugin makes lands in got.
		PushListener l = (PushListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PushListener.class }, new InvocationHandler() {
					public Object invoke(Object o, Method m, Object[] a) {
						CallbackStatus s = (CallbackStatus) a[0];
						got.add(m.getName() + s.getMainStatus() + s.getSubStatus() + a[1]);
						return null;
					}
				});
		// Each call runs once with the recording listener and once with null; only five entries
		// appear, so null-listener calls must report nothing and not throw.
		for (PushListener each : new PushListener[] { l, null }) {
			push.setTags(g, null, each);
			push.setTags(g, null, each, "p");
			push.removeTags(g, null, each);
			push.addAlias(g, "a", each);
			push.removeAlias(g, "a", each);
		}
		assertEquals("[onSetTagsFailed4050040501LanveriaPush, onSetTagsFailed4050040501LanveriaPush, "
				+ "onRemoveTagsFailed4070040701LanveriaPush, onAddAliasFailed4010040101LanveriaPush, "
				+ "onRemoveAliasFailed4030040301LanveriaPush]", got.toString());
	}
}
