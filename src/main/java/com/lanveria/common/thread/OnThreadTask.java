package com.lanveria.common.thread;

/**
 * ThreadTask 的回调：onThreadRun 在工作线程，另外两个在 UI 线程。
 */
public interface OnThreadTask {
	// 工作线程里执行
	public void onThreadRun();

	// onThreadRun 完成后在 UI 线程执行
	public void onAfterUIRun();

	// 等待框被返回键取消时在 UI 线程执行，之后不再调 onAfterUIRun
	public void onUIBackPressed();
}
