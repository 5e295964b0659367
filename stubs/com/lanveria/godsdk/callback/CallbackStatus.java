// Stand-in for the channel SDK's callback status (main/sub status, message and extras).
package com.lanveria.godsdk.callback;

import java.util.HashMap;
import java.util.Map;

public class CallbackStatus {
	private int mainStatus;
	private int subStatus;
	private String msg;
	private Map<String, Object> extras = new HashMap<String, Object>();

	public static CallbackStatus obtain() {
		return new CallbackStatus();
	}

	public int getMainStatus() {
		return mainStatus;
	}

	public void setMainStatus(int mainStatus) {
		this.mainStatus = mainStatus;
	}

	public int getSubStatus() {
		return subStatus;
	}

	public void setSubStatus(int subStatus) {
		this.subStatus = subStatus;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	// 从不为 null
	public Map<String, Object> getExtras() {
		return extras;
	}

	@Override
	public String toString() {
		return "CallbackStatus{mainStatus=" + mainStatus + ", subStatus=" + subStatus
				+ ", msg=" + msg + ", extras=" + extras + "}";
	}
}
