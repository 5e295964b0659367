/*
 * Routes named events to handlers. registEvent keeps one EventProcessor per key in a HashMap, and
 * sendEvent looks the key up and calls that handler on the caller's thread with the key and
 * message. The single instance is created on the first getInstance call.
 */
package com.lanveria.common;

import java.util.HashMap;

/**
 * 按名字登记的事件处理器，Lua 端通过 sendEvent 触发。
 */
public class EventCenter {
	private static EventCenter instance;
	private HashMap<String, EventProcessor> mProcessors = new HashMap<String, EventProcessor>();

	public static interface EventProcessor {
		public void onEvent(String key, String msg);
	}

	public static EventCenter getInstance() {
		if (null == instance) {
			instance = new EventCenter();
		}
		return instance;
	}

	// 同名再次登记时替换原来的处理器
	public void registEvent(String key, EventProcessor processor) {
		mProcessors.put(key, processor);
	}

	// 没有登记的事件只记日志
	public void sendEvent(String key, String msg) {
		EventProcessor processor = mProcessors.get(key);
		if (null == processor) {
			Log.e("EventCenter", "no processor for event: " + key);
			return;
		}
		// The key is passed back, so one processor registered under several keys can tell them
		// apart.
		processor.onEvent(key, msg);
	}
}
