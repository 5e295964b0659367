/*
 * Passes payment outcomes from Java to Lua. Each method posts a runnable to the AppActivity Lua
 * thread. That runnable writes its values into a Dict table, then calls a named NativeEvent Lua
 * function. The no-argument variants call the Lua function without writing any table values.
 * savePayInfo uses a separate IAPResponseRecord table.
 */
package com.lanveria.iap;

import com.lanveria.common.Log;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

/**
 * 支付结果处理
 *
 */

public class IapResponse {
	/**
	 * Public and mutable, and the constructor is public too, so code can bypass instance();
	 * instance() lazily creates one shared object.
	 */
	public static IapResponse mInstance = null;

	public static IapResponse instance() {
		if (mInstance == null) {
			mInstance = new IapResponse();
		}
		return mInstance;
	}
	
	public IapResponse() {
	}
	
	/**
	 * Signals only that a request was sent; it writes no table data.
	 */
	public void onPayRequestSend() {
		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Sys.callLua("NativeEvent.onPayRequestSend");
			}
		});
	}

	/**
	 * The lua runnable writes the values of this call, captured as finals, so a later call does
	 * not change them. The data reaches lua through the IAPResponseInfo table, then
	 * NativeEvent.onPayResponse.
	 */
	public void onPayResponse(final String result, final String order, final String message, final int report, final int pmode) {

		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// Every key is written before Sys.callLua, so the Lua handler reads a table filled
				// with this call's values.
				Dict.setString("IAPResponseInfo", "result", result);
				Dict.setString("IAPResponseInfo", "serialNumber", order);
				Dict.setString("IAPResponseInfo", "msg", message);
				Dict.setInt("IAPResponseInfo", "report", report);
				Dict.setInt("IAPResponseInfo", "pmode", pmode);
				Sys.callLua("NativeEvent.onPayResponse");
			}
		});
	}

	/**
	 * Same as the five-argument overload, plus the ordersn key and a log line; all writes still
	 * come before the Lua call, so their order does not matter.
	 */
	public void onPayResponse(final String result, final String order, final String message, final String ordersn, final int report, final int pmode) {
		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("IAPResponseInfo", "result", result);
				Dict.setString("IAPResponseInfo", "serialNumber", order);
				Dict.setString("IAPResponseInfo", "msg", message);
				Dict.setInt("IAPResponseInfo", "report", report);
				Dict.setString("IAPResponseInfo", "ordersn", ordersn);
				Dict.setInt("IAPResponseInfo", "pmode", pmode);
				Log.i("LANVERIA", "LANVERIA Test...------------>odersn = " + ordersn);
				Sys.callLua("NativeEvent.onPayResponse");
			}
		});
	}

	public void onPayResponseCancel() {
		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Sys.callLua("NativeEvent.onPayResponseCancel");
			}
		});
	}

	/**
	 * Writes only result, serialNumber and pmode; msg and report are not touched by this call.
	 */
	public void onPayResponseCancel(final String result, final String order, final int pmode) {

		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("IAPResponseInfo", "result", result);
				Dict.setString("IAPResponseInfo", "serialNumber", order);
				Dict.setInt("IAPResponseInfo", "pmode", pmode);
				Sys.callLua("NativeEvent.onPayResponseCancel");
			}
		});
	}

	public void onPayResponseFail() {
		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Sys.callLua("NativeEvent.onPayResponseFail");
			}
		});
	}

	/**
	 * Parameter order differs from onPayResponse: pmode comes before message.
	 */
	public void onPayResponseFail(final String result, final String order, final int pmode, final String message) {
		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("IAPResponseInfo", "result", result);
				Dict.setString("IAPResponseInfo", "serialNumber", order);
				Dict.setString("IAPResponseInfo", "msg", message);
				Dict.setInt("IAPResponseInfo", "pmode", pmode);
				Sys.callLua("NativeEvent.onPayResponseFail");
			}
		});
	}

	/**
	 * state and orderId are captured as finals and end up in IAPResponseRecord. Always returns
	 * true.
	 */
	public boolean savePayInfo(final int state, final String orderId) {
		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("IAPResponseRecord", "pstate", state);
				Dict.setString("IAPResponseRecord", "serialNumber", orderId);
				// The Lua function name is spelled "savaRecord"; any rename must match the Lua
				// side.
				Sys.callLua("NativeEvent.savaRecord");
			}
		});
		// The runnable has only been queued at this point, so true does not mean the record was
		// written.
		return true;
	}

}
