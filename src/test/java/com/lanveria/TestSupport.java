package com.lanveria;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lanveria.common.EventCenter;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;
import com.lanveria.engine.made.Dict;
import com.lanveria.godsdk.GodSDKHelper;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKAds;
import com.lanveria.godsdk.core.GodSDKAnalytics;
import com.lanveria.godsdk.core.GodSDKCService;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.godsdk.login.LoginCenter;
import com.lanveria.godsdk.login.LoginStrategyHandler;
import com.lanveria.iap.IapResponse;
import com.lanveria.iap.smspay.FMMPay;
import com.lanveria.iap.smspay.SmsPay;
import com.lanveria.lordland.mini.Game;
import com.lanveria.lordland.mini.HandMachine;
import com.lanveria.lordland.mini.LuaCallManager;
import com.lanveria.net.SourceDownloadManager;
import com.lanveria.net.gz.GZUtil;
import com.lanveria.net.images.DownLoadImage2;
import com.lanveria.thirdpart.Guset;
import com.lanveria.thirdpart.PhoneNum;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests. The app's singletons and the engine's Dict live in static fields, which
 * Robolectric keeps from one test to the next: reset() gives each test a new process's state.
 */
public final class TestSupport {
	private static final Class<?>[] SINGLETONS = { HandMachine.class, GodSDKHelper.class,
			LoginCenter.class, LoginStrategyHandler.class, IapResponse.class, SmsPay.class,
			FMMPay.class, SourceDownloadManager.class, LuaCallManager.class, EventCenter.class,
			GZUtil.class, DownLoadImage2.class, Guset.class, PhoneNum.class, GodSDK.class,
			GodSDKAccount.class, GodSDKIAP.class, GodSDKAds.class, GodSDKPush.class,
			GodSDKShare.class, GodSDKCService.class, GodSDKAnalytics.class,
			LanveriaCustomerServiceManager.class };

	public static void reset() throws Exception {
		for (Class<?> c : SINGLETONS) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		((Map<?, ?>) field(Dict.class, "sTables").get(null)).clear();
		((Map<?, ?>) field(SourceDownloadManager.class, "mAliveTaskMap").get(null)).clear();
		field(GodSDKHelper.class, "mLoginAfterInit").set(null, false);
		GodSDKIAP.setTestAnswer(20100);
	}

	public static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Reads a private field of an object. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) throws Exception {
		return (T) field(o.getClass(), name).get(o);
	}

	/** Changes one of the app's meta-data settings (null removes it). */
	public static void setMetaData(String key, String value) throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		android.os.Bundle md = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
		if (value == null) {
			md.remove(key);
		} else {
			md.putString(key, value);
		}
	}

	/** Game as the launcher's intent starts it, with its posted onInit run. */
	public static ActivityController<Game> startGame(Intent intent) {
		ActivityController<Game> game = Robolectric.buildActivity(Game.class, intent).setup();
		idle();
		return game;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The functions the engine stand-in was asked to call in Lua, in order. */
	public static List<String> luaCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sys")) {
			calls.add(item.msg.replace("callLua: ", ""));
		}
		return calls;
	}

	/** An HTTP server on this machine, on a free port, that hands every path to handler. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private TestSupport() {
	}
}
