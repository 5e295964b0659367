/*
 * Game-wide helpers reached through the static instance that AppGame.onCreate creates. It closes
 * the start dialog on the UI thread, runs the exit sequence and carries the push client id across
 * saved instance state. It also provides zip and stream copy helpers.
 */
package com.lanveria.lordland.mini;

import android.os.Bundle;

import com.lanveria.common.Log;
import com.lanveria.godsdk.GodSDKHelper;
import com.lanveria.godsdk.login.LoginCenter;
import com.lanveria.net.SourceDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utility {
	/**
	 * Null until AppGame.onCreate assigns it, so callers of the instance methods must run after
	 * that.
	 */
	public static Utility instance;
	private static final String KEY_PUSH_CLIENT_ID = "lanveria_push_client_id";
	private AppGame mActivity;

	public Utility(AppGame activity) {
		mActivity = activity;
	}

	/**
	 * 关闭启动画面（正在显示时）
	 */
	public void hideLoading() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Because of the null and showing checks, a second call, or one made after the
				// dialog has closed, does nothing.
				if (mActivity.mStartDialog != null && mActivity.mStartDialog.isShowing()) {
					mActivity.mStartDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The login center is told first, downloads are paused next, and only then is the activity
	 * finished.
	 */
	public void exitApp() {
		LoginCenter.getInstance().exitApp();
		SourceDownloadManager.pauseDownloadTask();
		mActivity.finish();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_PUSH_CLIENT_ID, GodSDKHelper.getInstance().getLanveriaPushClientID());
	}

	/**
	 * Reads the same key onSaveInstanceState wrote; if the key is missing, getString gives null.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		GodSDKHelper.getInstance().setLanveriaPushClientID(savedInstanceState.getString(KEY_PUSH_CLIENT_ID));
	}

	/**
	 * 把文件压缩到同目录下的 path.zip，返回 zip 的路径
	 */
	public static String zipFile(String path) {
		// "/data/x/log.txt" gives "/data/x/log.txt.zip", holding one entry named "log.txt".
		String zipPath = path + ".zip";
		try {
			InputStream in = new FileInputStream(path);
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
			out.putNextEntry(new ZipEntry(new File(path).getName()));
			copy(in, out);
			in.close();
			out.closeEntry();
			out.close();
		} catch (IOException e) {
			Log.e("Utility", "zipFile " + path, e.toString());
		}
		return zipPath;
	}

	// in 读完为止全部写入 out，两个流都不关
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in chunks of at most 8192 bytes until read returns -1 at end of stream; an empty
		// stream writes nothing.
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
