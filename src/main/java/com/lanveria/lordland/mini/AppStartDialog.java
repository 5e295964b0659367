/*
 * Shows the start_screen layout as a dialog in the boyaaddz_Transparent style, with both looked up
 * by name through AppGame. It also keeps the first Back press from reaching the dialog's default
 * key handling.
 */
package com.lanveria.lordland.mini;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

public class AppStartDialog extends AlertDialog {
	// 构造函数
	public AppStartDialog(Activity context) {
		super(context, AppGame.GetStyle("boyaaddz_Transparent"));
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View startView = LayoutInflater.from(getContext()).inflate(
				AppGame.GetLayout("start_screen"), null);
		setContentView(startView);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a Back press is consumed here. Repeated events from a held
		// key fall through to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
