/*
 * Base activity of the game. onCreate stores the instance and a main-thread Handler in static
 * fields, creates Utility, reads the version name, makes the images folder and shows the start
 * dialog. It then posts onInit, so onInit runs after the subclass's onCreate has filled
 * productName and the other public fields. onInit hands those values to Lua through Dict,
 * initialises SmsPay and closes the start dialog. Each lifecycle callback calls super first and
 * then the matching GodSDKHelper method, and resource ids are looked up by name through the R
 * class given to SetRes.
 */
package com.lanveria.lordland.mini;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.lanveria.common.Log;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.godsdk.GodSDKHelper;
import com.lanveria.godsdk.core.ActivityAgent;
import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.iap.smspay.SmsPay;

import java.io.File;

/**
 * Game 的基类：应用信息、资源 id 查询、启动画面，并把生命周期转给渠道 SDK。
 */
public class AppGame extends AppActivity {
	public static final String TAG = "lanveria";
	/**
	 * Keeps its initial value if the package lookup in onCreate fails.
	 */
	public static String versionName = "";

	public String productName;
	public String projectName;
	public String targetPlatform;
	public String TencentAppId;
	public int OutScreenWidth;
	public int OutScreenHeight;
	/**
	 * Absolute path of the images folder under the app's external files directory; DownLoadImage
	 * saves into it.
	 */
	public String mImagePath;

	private String mAppId = "";
	private String mAppKey = "";
	/**
	 * Package-private so Utility.hideLoading can check and dismiss it.
	 */
	AppStartDialog mStartDialog;

	/**
	 * Set only in onCreate, so getInstance returns null until the first onCreate has run.
	 */
	private static AppGame sInstance;
	private static Handler sHandler;
	private static Class<?> sRes;

	public static AppGame getInstance() {
		return sInstance;
	}

	public static Handler getHandler() {
		return sHandler;
	}

	public void setAppID(String appId) {
		mAppId = appId;
	}

	public void setAppKEY(String appKey) {
		mAppKey = appKey;
	}

	/**
	 * 设置 R 类，GetString/GetStyle/GetLayout 按名字从中取 id
	 */
	public void SetRes(Class<?> res) {
		sRes = res;
	}

	public static int GetString(String name) {
		return getResId("string", name);
	}

	public static int GetStyle(String name) {
		return getResId("style", name);
	}

	public static int GetLayout(String name) {
		return getResId("layout", name);
	}

	// 没有这个名字时返回 0
	private static int getResId(String type, String name) {
		try {
			// With SetRes(pkg.R.class), getResId("string", "app_name") loads the nested class
			// pkg.R$string and reads its static int field app_name.
			return Class.forName(sRes.getName() + "$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			Log.e(TAG, "GetRes " + type + "." + name, e.toString());
			return 0;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are set first because code run later, such as onInit and Utility.hideLoading,
		// relies on them.
		sInstance = this;
		// Created on the main thread, so runnables posted to it, onInit included, run on the UI
		// thread.
		sHandler = new Handler();
		Utility.instance = new Utility(this);
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		File images = new File(getExternalFilesDir(null), "images");
		if (!images.exists()) {
			// mkdirs also creates any missing parent folders.
			images.mkdirs();
		}
		mImagePath = images.getAbsolutePath();

		mStartDialog = new AppStartDialog(this);
		// Stays up until onInit's hideLoading closes it.
		mStartDialog.show();
		// 子类 onCreate 结束后再初始化
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				onInit();
			}
		});
	}

	/**
	 * 把应用信息交给 Lua，注册短信支付，关闭启动画面
	 */
	protected void onInit() {
		// appId and appKey are whatever setAppID and setAppKEY stored before this runs, otherwise
		// their initial values.
		Dict.setString("AppInfo", "productName", productName);
		Dict.setString("AppInfo", "projectName", projectName);
		Dict.setString("AppInfo", "targetPlatform", targetPlatform);
		Dict.setString("AppInfo", "appId", mAppId);
		Dict.setString("AppInfo", "appKey", mAppKey);
		Dict.setString("AppInfo", "versionName", versionName);
		SmsPay.instance().init();
		// Runs last, so the start dialog stays up until every value above is in Dict.
		Utility.instance.hideLoading();
	}

	@Override
	protected void onStart() {
		// Each lifecycle hook below calls super first and then forwards the same event to
		// GodSDKHelper.
		super.onStart();
		GodSDKHelper.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GodSDKHelper.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GodSDKHelper.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GodSDKHelper.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GodSDKHelper.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GodSDKHelper.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GodSDKHelper.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GodSDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ActivityAgent.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		// 推送插件可能在权限结果之后才注册，再把 client id 交给 Lua
		GodSDKHelper.getInstance().setLanveriaPushClientID(GodSDKPush.getInstance().getRegistrationId(this));
	}
}
