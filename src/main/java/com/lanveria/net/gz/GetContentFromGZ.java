/*
 * Fetches the URL on its own thread, gunzips the whole body into memory, decodes it as UTF-8 and
 * posts the text or the error text to the Lua thread. Success and failure both report under
 * HandMachine.GETGZ_RESPONSE, with the URL stored in Dict before the event is raised.
 */
package com.lanveria.net.gz;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.lordland.mini.HandMachine;
import com.lanveria.lordland.mini.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

/**
 * 在新线程里下载 gzip 压缩的内容，解压成 UTF-8 文本后交给 Lua（HandMachine.GETGZ_RESPONSE）。
 */
public class GetContentFromGZ implements Runnable {

	private String surl;

	public GetContentFromGZ(String url) {
		surl = url;
	}

	/**
	 * Each call starts a new thread.
	 */
	public void execute() {
		new Thread(this).start();
	}

	public void run() {
		try {
			URLConnection conn = new URL(surl).openConnection();
			// 要原样的 gz 数据，不让连接自动解压
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.connect();
			// GZIPInputStream reads the gzip header when constructed, so a body that is not gzip
			// fails here and is reported as a failure.
			InputStream is = new GZIPInputStream(conn.getInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// The whole decompressed body is held in memory before decoding.
				Utility.copy(is, out);
			} finally {
				is.close();
			}
			postResult(new String(out.toByteArray(), "UTF-8"), null);
		} catch (Exception e) {
			postResult(null, e.toString());
		}
	}

	// text 为 null 时报失败
	private void postResult(final String text, final String fail) {
		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// The URL is stored before either call, so Lua can match the response to its
				// request.
				Dict.setString(HandMachine.GETGZ_RESPONSE, "url", surl);
				if (text != null) {
					HandMachine.getHandMachine().luaCallEvent(HandMachine.GETGZ_RESPONSE, text);
				} else {
					HandMachine.getHandMachine().luaCallEventFail(HandMachine.GETGZ_RESPONSE, fail);
				}
			}
		});
	}
}
