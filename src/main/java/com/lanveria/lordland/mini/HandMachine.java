/*
 * Process-wide event dispatcher, reached through getHandMachine. handle(int, data) runs built-in
 * actions for a fixed set of codes: keys, version, volume, and image and content downloads. Any
 * other code goes to the listeners registered under that number. A HANDMACHINE_STRING code
 * carrying a Bundle is rerouted by the Bundle's "event" string to string-keyed listeners. The
 * luaCallEvent methods report the outcome of a call by writing the event name and a result code
 * into Dict and then calling the Lua function event_call.
 */
package com.lanveria.lordland.mini;

import android.os.Bundle;

import com.lanveria.common.KeyDispose;
import com.lanveria.common.Log;
import com.lanveria.common.SystemInfo;
import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.iap.alixpay.GetZFBUserTag;
import com.lanveria.net.gz.GetContentFromGZ;
import com.lanveria.net.images.DownLoadImage;
import com.lanveria.net.images.DownLoadImage2;

import java.util.ArrayList;
import java.util.HashMap;

public class HandMachine {
	public static final int HANDMACHINE = 100;
	public static final int HANDMACHINE_STRING = 101;

	public static final int VERSION = 510;
	public static final int UPDATEVERSION = 511;
	public static final int SETMUSIC = 610;
	public static final int SETSOUND = 611;

	public static final int HANDLER_APP_PAUSE = 1001;//游戏暂停
	public static final int HANDLER_APP_RESUME = 1002;//游戏继续
	public static final int HANDLER_APP_ACTIVITYRESULT = 1003;
	public static final int HANDLER_APP_DESTROY = 1004;//游戏结束
	public static final int HANDLER_EXIT_APP = 1005;
	public static final int HANDLER_ONRESUME_APP = 1006;
	public static final int HANDLER_ONLOGINSUCCESS = 1007;
	public static final int HANDLER_APP_TELECOMPAYRESULT = 1008;//电信支付回调
	
	
	public static final int HANDLER_EXIT = 412;
	
	public static final int HANDLER_UNION_PAY = 185;
	public static final int HANDLER_DOWNLOAD_IMAGE = 811;
	public static final int HANDLER_SAVE_IMAGE = 810;
	public static final int HANDLER_DOWNLOAD_IMAGE2 = 814;
	public static final int HANDLER_UPLOAD_IMAGE = 812;

	public static final int HANDLER_GETGZ = 813;
	public static final int HANDLER_GETZFBTAG = 815;
	
	public static final int HANDLER_ALIX_PAY_SIMPLE_STANDARD = 179;//支付宝标准版
	public static final int HANDLER_ALIX_PAY_SIMPLE = 180;
	public static final int HANDLER_ALIX_PAY = 181;
	public static final int HANDLER_ALIX_PAY_SMART = 182;
	public static final int HANDLER_ALI_PAY_SIMPLE_BACK = 198;

	public static final int HANDLER_TEN_PAY = 187;
	
	public static final int HANDLER_EGAME_PAY = 34;
	public static final int HANDLER_WX_SHARE = 142;
	public static final int HANDLER_WX_AVAILABLE = 143;
	public static final int HANDLER_WX_PAY = 145; //微信支付
	public static final int HANDLER_CANCEL_NOTIFICATION = 201;

	public static final int HANDLER_WO_PAY = 144;

	public static final int HANDLER_START_NOTIFICATION = 200;
	public static final int HANDLER_START_NOTIFICATION_EXITAPP = 202;
	public static final int HANDLER_CANCEL_NOTIFICATION_EXITAPP = 203;

	public static final int HANDLER_PHONENUM_LOGIN = 206;
	public static final int HANDLER_PHONENUM_LOGOUT = 207;

	public static final int HANDLER_QQ_LOGIN = 150;
	public static final int HANDLER_QQ_LOGOUT = 151;
	public static final int GUESTZH_LOGIN = 160;

	
	public static final int HANDLER_LIANTONG_LUOMA_PAY = 216;
	public static final int HANDLER_LIANTONG_LUOMA_PAY2 = 217;
	public static final int HANDLER_MMSMS_PAY = 213;
	public static final int HANDLER_MM_PAY = 194;
	public static final int HANDLER_FMM_PAY = 195;
	public static final int HANDLER_LUOMA_PAY = 196;
	public static final int HANDLER_TELE_LUOMA_PAY = 214;


	// 屏幕事件
	public static final int BACK_KEY = 4;
	public static final int HOME_KEY = 411;

	private static HandMachine handMachine = null;

	private static String TAG = HandMachine.class.getSimpleName();

	/**
	 * Package-private, so code outside this package has to use getHandMachine.
	 */
	HandMachine() {
	}

	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static HandMachine getHandMachine() {
		if (handMachine == null) {
			handMachine = new HandMachine();
		}
		return handMachine;
	}

	/**
	 * Listener lists keep registration order and allow duplicates. Adding the same function twice
	 * makes it run twice per event, and removeEventListener drops only the first copy.
	 */
	private HashMap<Integer, ArrayList<EventFunc>> mEventMap = new HashMap<Integer, ArrayList<EventFunc>>();
	private HashMap<String, ArrayList<EventFunc>> mStringEventMap = new HashMap<String, ArrayList<EventFunc>>();

	public void addEventListener(Integer name, EventFunc eventFunc) {
		ArrayList<EventFunc> eventList = mEventMap.get(name);
		if (null == eventList) {
			eventList = new ArrayList<EventFunc>();
			mEventMap.put(name, eventList);
		}
		eventList.add(eventFunc);
	}
	
	public void addEventListener(String name, EventFunc eventFunc) {
		ArrayList<EventFunc> eventList = mStringEventMap.get(name);
		if (null == eventList) {
			eventList = new ArrayList<EventFunc>();
			mStringEventMap.put(name, eventList);
		}
		eventList.add(eventFunc);
	}

	public static interface EventFunc {
		public void run(Object data);
	}
	public String getParm(String key){
		String value=Dict.getString(key, key);
		Log.i(TAG, "获取参数值： "+value);
		return value;
	}
	public void handle(int key, Object data) {
		Log.d(TAG, "handle:" + key);
		// Codes handled by a case in this switch never reach handleEvent, so integer listeners
		// registered for them are never run.
		switch (key) {
		case HANDMACHINE_STRING:
			// Data that is not a Bundle is ignored. The whole Bundle, not just its event string,
			// is passed on to the listeners.
			if (data instanceof Bundle) {
				Bundle bundle = (Bundle) data;
				String str = bundle.getString("event");
				handle(str, data);
			}
			break;
		case BACK_KEY: // 返回键
			new KeyDispose().back(KBackKey, "");
			break;
		case HOME_KEY: // HOME键
			new KeyDispose().home(KHomeKey, "");
			break;
		case HANDLER_EXIT: // 退出
			new KeyDispose().exit(KExit, "");
			break;
		case VERSION:
			new SystemInfo().setVersion();
			break;
		case UPDATEVERSION:
			// The update URL is read from Dict under updateVersion/updateUrl before SystemInfo is
			// asked to update.
			String updateUrl = Dict.getString(kupdateVersion, "updateUrl");
			new SystemInfo().updateVersion(updateUrl);
			break;
		case SETMUSIC: {
			// 解析失败时使用默认音量
			float volume = 0.5f;
			try {
				volume = Float.valueOf(Dict.getString(ksetBgMusic, kbgMusic__sync));
			} catch (NumberFormatException e) {
				Log.i(TAG, e.toString());
			}
			AppSound.setMusicVolume(volume);
			break;
		}
		case SETSOUND: {
			// Falls back to 0.5, as SETMUSIC does, when the stored text is not a number.
			float volume = 0.5f;
			try {
				volume = Float.valueOf(Dict.getString(ksetBgSound, kbgSound__sync));
			} catch (NumberFormatException e) {
				Log.i(TAG, e.toString());
			}
			AppSound.setEffectVolume(volume);
			break;
		}
		// These cases cast data to String, so callers must pass a String for image downloads,
		// content fetches and tag requests.
		case HANDLER_DOWNLOAD_IMAGE:
			new DownLoadImage(kDownLoadImage).doDownLoadPic((String) data);
			break;
		case HANDLER_DOWNLOAD_IMAGE2:
			DownLoadImage2.getInstance().addData((String)data);
			break;
		case HANDLER_UPLOAD_IMAGE:
			break;
		case HANDLER_GETGZ:
			new GetContentFromGZ((String) data).execute();
			break;
		case HANDLER_GETZFBTAG:
			new GetZFBUserTag((String) data).execute();
			break;

			
		default:
			handleEvent(key, data);
			break;
		}
	}

	/**
	 * Runs the listeners in registration order on the calling thread. A listener must not add or
	 * remove listeners for the same key during this loop, because changing an ArrayList while
	 * iterating it throws ConcurrentModificationException.
	 */
	public void handleEvent(int key, Object data) {
		ArrayList<EventFunc> eventList = mEventMap.get(key);
		if (null != eventList) {
			for (EventFunc object : eventList) {
				object.run(data);
			}
		}
	}

	/**
	 * Works like handleEvent but for string keys; a key with no listeners does nothing.
	 */
	public void handle(String key, Object data) {
		ArrayList<EventFunc> eventList = mStringEventMap.get(key);
		if (null != eventList) {
			for (EventFunc object : eventList) {
				object.run(data);
			}
		}
	}
	
	/**
	 * Drops the whole list for the key; a later addEventListener starts a fresh one.
	 */
	public void removeEventListeners(Integer key) {
		if (null != mEventMap.get(key)) {
			mEventMap.remove(key);
		}
	}
	
	public void removeEventListeners(String key) {
		if (null != mStringEventMap.get(key)) {
			mStringEventMap.remove(key);
		}
	}

	public void removeEventListener(Integer key, EventFunc eventFunc) {
		ArrayList<EventFunc> eventList = mEventMap.get(key);
		if (null != eventList) {
			eventList.remove(eventFunc);
		}
	}
	
	public void removeEventListener(String key, EventFunc eventFunc) {
		ArrayList<EventFunc> eventList = mStringEventMap.get(key);
		if (null != eventList) {
			eventList.remove(eventFunc);
		}
	}
	
	public static final String KBackKey = "BackKey";
	public static final String KHomeKey = "HomeKey";
	public static final String KExit = "Exit";
	public static final String kUploadImage = "UploadImage";
	public static final String kImageName = "ImageName";
	public static final String kImageUrl = "ImageUrl";
	public static final String kDownLoadImage = "DownloadImage";
	public static final String kDownLoadImage2 = "DownloadImage2";
	public static final String kQQConnectLogin = "QQConnectLogin";
	public static final String kQQConnectLogout = "QQConnectLogout";
	public static final String kQQConnectShare = "QQConnectShare";
	public static final String kPhoneNumLogin = "PhoneNumLogin";
	public static final String kPhoneNumLogout = "PhoneNumLogout";
	public static final String kIapPayInfo = "IAPPayInfo";
	public static final String kGuestZhLogin = "GuestZhLogin";
	public static final String kGuestZwLogin = "GuestZwLogin";

	public static final String kVersion_sync = "Version_sync";
	public static final String kupdateVersion = "updateVersion";
	public static final String kversionCode = "versionCode";
	public static final String kversionName = "versionName";
	public static final String ksetBgMusic = "setBgMusic";
	public static final String ksetBgSound = "setBgSound";
	public static final String kbgMusic__sync = "bgMusic__sync";
	public static final String kbgSound__sync = "bgSound__sync";
	
	public static final String IAPResponseInfo = "IAPResponseInfo";
	public static final String IAPResponseRecord = "IAPResponseRecord";
	
	public static final String kcheckout = "checkoutInfo";
	public static final String ksaveCheckOut = "MarketDBManage.saveCheckOutOrder";
	public static final String WXFEED = "SendFeedWx";
	public static final String WXAVAILABLE = "isWxAvailable";
	//luaCall call
	public static final String kcallEvent = "LuaEventCall";
	/**
	 * kCallResult is the key for the result code, and kResultPostfix is appended to the event name
	 * to form the key for the result string. kLuacallEvent names the Lua function that is called.
	 */
	public static final String kCallResult="CallResult";
	public static final String kLuacallEvent="event_call";
	public static final String kResultPostfix="_result";
	public static final String kparmPostfix="_parm";
	public static final String GETGZ = "GetContentFromGZURL";
	public static final String GETGZ_RESPONSE = "GetContentFromGZURLResponse";
	public static final String kSaveImageName = "SaveImageName";
	public static final String kOpenZxingView = "kOpenZxingView";
	public static final String kCloseZxingView = "kCloseZxingView";

	
	/**
	 * Result codes written under CallResult are 0 for success, 1 for failure and -1 for cancel. A
	 * non-null result counts as success and is stored under the event name plus "_result"; for
	 * example, event "pay" with result "ok" stores "ok" as pay_result. A null result is reported
	 * as failure. The Dict values are written before Sys.callLua so that Lua can read them when
	 * event_call runs.
	 */
	public void luaCallEvent(String event,String result){
		Dict.setString(kcallEvent, kcallEvent, event);
		if(result!=null){			
			Dict.setInt(event, kCallResult, 0);
			Dict.setString(event, event+kResultPostfix, result);
		}else{		
			Dict.setInt(event, kCallResult, 1);
		}
		Utility.instance.hideLoading();
		Sys.callLua(kLuacallEvent);
	}
	/**
	 * Writes code 1 and no result string. Unlike luaCallEvent, this hides the loading indicator
	 * before Dict is written.
	 */
	public void luaCallEventFail(String event,String fail){
		Utility.instance.hideLoading();
		Dict.setString(kcallEvent, kcallEvent, event);
		Dict.setInt(event, kCallResult, 1);
		Sys.callLua(kLuacallEvent);
	}
	/**
	 * Cancel uses code -1 so that Lua can tell it apart from a failure.
	 */
	public void luaCallEventCancel(String event){
		Utility.instance.hideLoading();
		Dict.setString(kcallEvent, kcallEvent, event);
		Dict.setInt(event, kCallResult, -1);
		Sys.callLua(kLuacallEvent);
	}
	
}
