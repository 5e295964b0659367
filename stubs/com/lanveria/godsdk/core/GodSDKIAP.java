// Stand-in for the channel SDK's billing service (billing is not rebuilt here: every request answers unpaid unless a test says otherwise).
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;

import java.util.Set;

public class GodSDKIAP {
	private static final String TAG = "GodSDKIAP";
	private static GodSDKIAP instance;
	private static int sTestAnswer = 20100;

	private IAPListener mIAPListener;

	public static synchronized GodSDKIAP getInstance() {
		if (instance == null) {
			instance = new GodSDKIAP();
		}
		return instance;
	}

	/**
	 * Only for tests: the answer of the following requestPay calls. 20100 (the default) answers
	 * onPayFailed unpaid; 0 answers onPaySuccess; any other value is the main status of the
	 * onPayFailed answer (20101 cancel, 20102 SMS timeout, ...). Static: it lasts until set again.
	 */
	public static void setTestAnswer(int mainStatus) {
		sTestAnswer = mainStatus;
	}

	public void setIAPListener(IAPListener listener) {
		mIAPListener = listener;
	}

	public void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public Set<String> getSupportingPmodes() {
		return GodSDK.getSettingList(GodSDK.getInstance().getContext(), "GODSDK_PMODES");
	}

	public void requestPay(Activity activity, String msg, String pmode) {
		Log.i(TAG, "requestPay pmode = " + pmode + ", msg = " + msg);
		CallbackStatus status = CallbackStatus.obtain();
		if (sTestAnswer == 0) {
			status.setMsg("paid");
			mIAPListener.onPaySuccess(status, pmode);
		} else {
			status.setMainStatus(sTestAnswer);
			status.setMsg("unpaid (billing is not available here)");
			mIAPListener.onPayFailed(status, pmode);
		}
	}
}
