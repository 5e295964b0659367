/*
 * Runs image downloads one at a time. addData queues a JSON string and starts it only if nothing
 * is running. Each download's onDone calls next, which starts the following item or clears
 * mRunning when the queue is empty.
 */
package com.lanveria.net.images;

import com.lanveria.lordland.mini.HandMachine;

import java.util.LinkedList;

/**
 * 图片下载队列：一张下完（成功或失败）再下下一张，结果以 HandMachine.kDownLoadImage2 通知 Lua。
 */
public class DownLoadImage2 {
	private static DownLoadImage2 mInstance = null;
	private LinkedList<String> mQueue = new LinkedList<String>();
	/**
	 * True from when next starts a download until next finds the queue empty.
	 */
	private boolean mRunning = false;

	private Runnable mNext = new Runnable() {
		@Override
		public void run() {
			next();
		}
	};

	public static DownLoadImage2 getInstance() {
		if (mInstance == null) {
			mInstance = new DownLoadImage2();
		}
		return mInstance;
	}

	/**
	 * Synchronized with next, because addData comes from callers' threads while next also runs on
	 * the Lua thread through mNext.
	 */
	public synchronized void addData(String data) {
		mQueue.add(data);
		if (!mRunning) {
			next();
		}
	}

	private synchronized void next() {
		// For example, addData(a) when idle starts a, and addData(b) during a only queues b. a's
		// onDone then starts b, and b's onDone finds nothing and sets mRunning false.
		String data = mQueue.poll();
		if (data == null) {
			mRunning = false;
			return;
		}
		mRunning = true;
		new DownLoadImage(HandMachine.kDownLoadImage2).doDownLoadPic(data, mNext);
	}
}
