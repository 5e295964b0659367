/*
 * Wraps LanveriaPushManager as a GodSDK plugin. initSDK reads APP_ID and DEBUG_MODE, sets the
 * manager's debug flag, and then registers the app either at once or after a runtime permission
 * request. On API 23 and above, if either the phone-state or the storage-write permission is
 * missing, requestPermission asks for both under request code 123. The lifecycle listener's
 * onRequestPermissionsResult then performs the registration when that result comes back, whether
 * or not the permissions were granted, so the host must forward permission results to this
 * listener for registration to happen on that path. The inner LanveriaPush object, returned for
 * the PUSH plugin type, reads the client id from the manager, only logs on turning push on or off,
 * and answers every tag and alias operation with a failure status.
 */
package com.lanveria.godsdk.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lanveria.android.push.main.LanveriaPushManager;
import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.PushPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Push plugin that registers with LanveriaPushManager once the runtime permission state is known, and
 * exposes a push interface with no tag or alias support.
 */
public class LanveriaPushSDK implements SDKPluginProtocol{
	/**
	 * Set by initSDK and read later by the permission-result handler, so it must be assigned
	 * before requestPermission runs; it is never reset.
	 */
	private String appId;
	@Override
	public boolean isQuitRequired() {
		return false;
	}

	@Override
	public void quit(Activity activity, SDKListener sdkListener) {
		
	}

	@Override
	public void release(Activity activity) {
		
	}

	private ActivityLifeCycleListener activityLifeCycleListener = new ActivityLifeCycleListener() {
		
		@Override
		public void onStop(Activity activity) {
			
		}
		
		@Override
		public void onStart(Activity activity) {
			
		}
		
		@Override
		public void onResume(Activity activity) {
			
		}
		
		@Override
		public void onRestart(Activity activity) {
			
		}
		
		@Override
		public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            // 123 matches the code used in requestPermission; results for any other request code
            // are ignored.
            if (requestCode == 123) {
                //处理请求到的权限
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                	GodSDK.getInstance().getDebugger().i("LanveriaPush SDK 申请权限:赋予权限");
                    //初始化注册
                    LanveriaPushManager.regist(activity.getApplication(), appId);
                    GodSDK.getInstance().getDebugger().i("LanveriaPush SDK 初始化注册完成");
                } else {
                    GodSDK.getInstance().getDebugger().i("LanveriaPush SDK 申请权限:未给予权限");
                    //初始化注册
                    LanveriaPushManager.regist(activity.getApplication(), appId);
                    GodSDK.getInstance().getDebugger().i("LanveriaPush SDK 初始化注册完成");
                }
            }
		}
		
		@Override
		public void onPause(Activity activity) {
		}
		
		@Override
		public void onNewIntent(Activity activity, Intent intent) {
		}
		
		@Override
		public void onDestroy(Activity activity) {
		}
		
		@Override
		public void onCreate(Activity activity) {
		}
		
		@Override
		public void onActivityResult(Activity activity, int requestCode,
				int resultCode, Intent intent) {
		}
	};


	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return activityLifeCycleListener;
	}

	@Override
	public Object getPluginByType(PluginType pluginType) throws Exception {
		// Only PUSH maps to the inner push object; every other type returns null.
		Object object = null;
		switch (pluginType) {
		case PUSH:
			object = mLanveriaPush;
			break;
		default:
			break;
		}
		return object;
	}

	@Override
	public boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener) {
		GodSDK.getInstance().getDebugger().i("LanveriaPush SDK 初始化注册开始");
		// All parameters are joined as "key:value;" pairs for the debug log. For example,
		// {APP_ID=a} logs "APP_ID:a;".
		StringBuilder stringBuilder = new StringBuilder();
		for (Entry<String, String> entry : params.entrySet()) {
			stringBuilder.append(entry.getKey() + ":" + entry.getValue() + ";");
		}
		GodSDK.getInstance().getDebugger().d("LanveriaPush SDK 初始化参数params = " + stringBuilder.toString());
		appId = params.get("APP_ID");
		// DEBUG_MODE is required: Integer.parseInt throws NumberFormatException when it is absent
		// or not numeric, and that exception propagates out of initSDK. A value of 0 enables debug
		// mode and any other number disables it.
		int debugMode = Integer.parseInt(params.get("DEBUG_MODE"));
		boolean isDebug = debugMode == 0;
		LanveriaPushManager.setDebug(activity, isDebug);
		// The appId check comes after setDebug, so the debug flag is applied even when initSDK
		// returns false and nothing is registered.
		if (TextUtils.isEmpty(appId)) {
			GodSDK.getInstance().getDebugger().e("LanveriaPushSDK初始化参数app_id为空");
			return false;
		}
        //判断是否具有权限
		checkPermissionAndRegist(activity);
        // Returns true as soon as registration is either done or waiting on the permission
        // request; the outcome of that request is not reflected here.
        return true;
	}
	
	private void checkPermissionAndRegist(Activity activity) {
		PackageManager pkgManager = activity.getPackageManager();  
        // 读写sd卡的权限  是否给予了  
        boolean sdCardWritePermission =  
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;  
        // 手机状态的权限  是否给与了  
        boolean phoneSatePermission =  
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;  
        // Below API 23, permissions are granted at install, so registration is immediate
        // regardless of the flags. On API 28 with storage granted but phone state denied, the
        // request branch is taken.
        if (Build.VERSION.SDK_INT >= 23 && (!sdCardWritePermission ||  
                !phoneSatePermission)) {  
            //如果没有读取sd卡权限或者这地方读取手机信息没有权限，那么申请权限  
        	requestPermission(activity);
        } else {
        	//初始化注册
            GodSDK.getInstance().getDebugger().i("LanveriaPush SDK 初始化不需要申请权限");
            LanveriaPushManager.regist(activity.getApplication(), appId);
            GodSDK.getInstance().getDebugger().i("LanveriaPush SDK 初始化注册完成");
        }
	}

	/**
	 * Annotated for API 23 because Activity.requestPermissions exists only from that level; the
	 * only caller reaches it behind the SDK_INT >= 23 check.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermission(Activity activity) {
		GodSDK.getInstance().getDebugger().i("LanveriaPush SDK 初始化需要申请权限");
		// The order of this array defines the grantResults indices checked in
		// onRequestPermissionsResult.
		activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
	}
	/**
	 * Created together with the outer instance, so getPluginByType returns the same push object on
	 * every call.
	 */
	private LanveriaPush mLanveriaPush = new LanveriaPush();
	public class LanveriaPush implements PushPluginProtocol
	{
		public static final String PUSH_NAME = "LanveriaPush";

		/**
		 * Both turnOnPush and turnOffPush only write a log message.
		 */
		@Override
		public void turnOnPush(Context context) {
			GodSDK.getInstance().getDebugger().i("LanveriaPushSDK turnOnPush,当前版本没有添加打开推送的接口 ");
		}

		@Override
		public void turnOffPush(Context context) {
			GodSDK.getInstance().getDebugger().i("LanveriaPushSDK turnOffPush,当前版本没有添加关闭推送的接口 ");
		}

		@Override
		public String getRegistrationId(Context context) {
			// Asks the manager for the client id on each call; the value is not cached here.
			String cid = LanveriaPushManager.getClientId(context);
			GodSDK.getInstance().getDebugger().i("LanveriaPushSDK getRegistrationId() == " + cid);
			return cid;
		}

		@Override
		public boolean isSupportSetTags() {
			return false;
		}

		@Override
		public boolean isSupportRemovetTags() {
			return false;
		}

		/**
		 * Each unsupported operation reports failure through the listener, using its own main/sub
		 * status pair and the plugin name, and does nothing when the listener is null. Both
		 * setTags overloads use the same pair, and the second one ignores its extra String
		 * argument.
		 */
		@Override
		public void setTags(Context context, List<String> param,
				PushListener listener) {
			if (listener != null) {
				CallbackStatus callbacks = CallbackStatus.obtain();
				callbacks.setMainStatus(40500);
				callbacks.setSubStatus(40501);
				callbacks.setMsg("LanveriaPush目前不支持设置标签");
				listener.onSetTagsFailed(callbacks, getPushName());
			}
		}

		@Override
		public void setTags(Context context, List<String> list,
				PushListener callback, String param) {
			if (callback != null) {
				CallbackStatus callbacks = CallbackStatus.obtain();
				callbacks.setMainStatus(40500);
				callbacks.setSubStatus(40501);
				callbacks.setMsg("LanveriaPush目前不支持设置标签");
				callback.onSetTagsFailed(callbacks, getPushName());
			}
		}

		@Override
		public void removeTags(Context context, List<String> param,
				PushListener listener) {
			if (listener != null) {
				CallbackStatus callbacks = CallbackStatus.obtain();
				callbacks.setMainStatus(40700);
				callbacks.setSubStatus(40701);
				callbacks.setMsg("LanveriaPush目前不支持去除标签");
				listener.onRemoveTagsFailed(callbacks, getPushName());
			}
		}

		@Override
		public boolean isSupportAddAlias() {
			return false;
		}

		@Override
		public void addAlias(Context context, String param, PushListener listener) {
			if (listener != null) {
				CallbackStatus callbacks = CallbackStatus.obtain();
				callbacks.setMainStatus(40100);
				callbacks.setSubStatus(40101);
				callbacks.setMsg("LanveriaPush目前不支持设置别名");
				listener.onAddAliasFailed(callbacks, getPushName());
			}
		}

		@Override
		public boolean isSupportRemoveAlias() {
			return false;
		}

		@Override
		public void removeAlias(Context context, String param, PushListener listener) {
			if (listener != null) {
				CallbackStatus callbacks = CallbackStatus.obtain();
				callbacks.setMainStatus(40300);
				callbacks.setSubStatus(40301);
				callbacks.setMsg("LanveriaPush目前不支持去除别名");
				listener.onRemoveAliasFailed(callbacks, getPushName());
			}
		}
		
		
		@Override
		public String getPushName() {
			return PUSH_NAME;
		}

		
	}

}
