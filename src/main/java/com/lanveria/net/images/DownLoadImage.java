/*
 * Downloads one image per call on a new thread. It parses the JSON and saves the HTTP body as
 * mImagePath/ImageName, then posts to the Lua thread. There the name and URL go into Dict under
 * the table name, and the table's event is raised as success or failure. The optional onDone runs
 * after that; DownLoadImage2 uses it to start the next download.
 */
package com.lanveria.net.images;

import com.lanveria.common.Log;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.lordland.mini.AppGame;
import com.lanveria.lordland.mini.HandMachine;
import com.lanveria.lordland.mini.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 下载一张图片到 AppGame.mImagePath，完成后在 Lua 线程里通知 Lua（table 为事件名）。
 * data: {"ImageName": 文件名, "ImageUrl": 地址}
 */
public class DownLoadImage {
	private static final String TAG = "DownLoadImage";
	private String mTable;

	public DownLoadImage(String table) {
		mTable = table;
	}

	public void doDownLoadPic(String data) {
		doDownLoadPic(data, null);
	}

	/**
	 * onDone 在通知 Lua 之后（Lua 线程里）执行，DownLoadImage2 用它接着下一张。
	 */
	void doDownLoadPic(final String data, final Runnable onDone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// These initial values reach Lua when parsing fails before they are read. For
				// example, data without "ImageUrl" posts the parsed name, an empty url and the
				// JSONException text.
				String name = "";
				String url = "";
				String error = null;
				try {
					JSONObject json = new JSONObject(data);
					name = json.getString(HandMachine.kImageName);
					url = json.getString(HandMachine.kImageUrl);
					// mImagePath is set in AppGame.onCreate, so that must have run first.
					save(url, new File(AppGame.getInstance().mImagePath, name));
				} catch (Exception e) {
					error = e.toString();
					Log.e(TAG, "download image failed: " + error);
				}
				postResult(name, url, error, onDone);
			}
		}).start();
	}

	// 写了一半失败时删掉文件
	private void save(String surl, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(surl).openConnection();
		// Allows 10000 ms, that is 10 s, to connect.
		conn.setConnectTimeout(10000);
		try {
			int code = conn.getResponseCode();
			// Any status other than 200 is a failure thrown before the file is opened, so nothing
			// is written; a 404 gives "java.io.IOException: HTTP 404".
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			// done is set only after the full copy, so a throw during copy leaves it false and the
			// partial file is deleted.
			boolean done = false;
			try {
				Utility.copy(in, out);
				done = true;
			} finally {
				out.close();
				in.close();
				if (!done) {
					file.delete();
				}
			}
		} finally {
			// Runs whether the save worked or not.
			conn.disconnect();
		}
	}

	// error 为 null 表示下载成功
	private void postResult(final String name, final String url, final String error,
			final Runnable onDone) {
		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				try {
					Dict.setString(mTable, HandMachine.kImageName, name);
					Dict.setString(mTable, HandMachine.kImageUrl, url);
					// On success the event value is the file name; on failure it is the exception
					// text.
					if (error == null) {
						HandMachine.getHandMachine().luaCallEvent(mTable, name);
					} else {
						HandMachine.getHandMachine().luaCallEventFail(mTable, error);
					}
				} finally {
					if (onDone != null) {
						onDone.run();
					}
				}
			}
		});
	}
}
