/*
 * Compresses a file with Utility.zipFile and uploads the result to a server as a multipart POST,
 * recording the outcome in a PHPResult. onThreadRun starts a ThreadTask whose worker step zips and
 * calls upLoadFileRequest; its completion and back-press steps both delete the zip and call
 * LuaCallManager.onDumpFileUpload(1). upLoadFileRequest writes an api text part and a crashfile
 * file part, then reads the reply and parses its JSON flag. The result code becomes 0 on flag 1,
 * -3 on other flags, -2 on I/O, URL or JSON failures, and stays unchanged on a non-200 reply or a
 * path without a slash.
 */
package com.lanveria.net.file;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.common.Log;
import com.lanveria.common.thread.OnThreadTask;
import com.lanveria.common.thread.ThreadTask;
import com.lanveria.lordland.mini.LuaCallManager;
import com.lanveria.lordland.mini.Utility;
import com.lanveria.net.http.PHPResult;
import com.lanveria.util.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * //先封装访问服务器数据格式，然后接收数据，最后根据JSON格式观察结果
 * 
 */

public class UploadFile {
	private static final String TAG = "UploadFile";
	public static final String METHOD_VISITOR_UPLOADICON = "other#upcrashfile";

	public static final int SEX_MAIL      = 0;
	public static final int SEX_FEMAIL    = 1;
	public static final int SEX_SECRET    = 2;

	//上传回调
	public static interface UpFileCallback {
		public void onFailed();
		public void onSuccessed(String response);
	}

	/**
	 * 将文本参数封装为一段表单数据，段首为段界符
	 */
	private final static String addParam(String key, String value,
			String boundary, String separator, String exLineBreak) {
		// Emits boundary, separator and a line break, a Content-Disposition line naming key, a
		// blank line, then value and a line break; with "--" and the boundary passed, the first
		// line reads --*****.
		StringBuilder sb = new StringBuilder();
		sb.append(boundary).append(separator).append(exLineBreak);
		sb.append("Content-Disposition: form-data; name=\"");
		sb.append(key).append("\"").append(exLineBreak).append(exLineBreak);
		sb.append(value).append(exLineBreak);
		return sb.toString();
	}
	private UpFileCallback mCallback;

	private String getPath(Activity act, Uri uri) {

		String ret = null;
		if(uri==null)
		{
			Log.e(this+"", "null uri!");
		}
		else
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = act.managedQuery(uri, proj, null, null, null);
			if(cursor==null)
			{
				
				String path = uri.toString();
				
				Log.d(TAG, "uri = " + path);
				
				path = path.replace("file://", "");
				Log.d(TAG, "uri2 = " + path);
				ret = path;
			}
			else
			{
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Reads the path from the first row only.
			cursor.moveToFirst();
			ret = cursor.getString(columnIndex);
			}
		}
		return ret;
	}
	
	
	/**
	 * Returns true whenever a regular file existed and delete was called, whatever delete itself
	 * returned.
	 */
	public boolean deleteFile(String strFile) {
		File f = new File(strFile);
		if (f.isFile() && f.exists()) {
			f.delete();
			return true;
		}
		return false;
	}

	public void onThreadRun(final Activity activity, final String filepath, final String api, final String url) {
		ThreadTask.start(activity,"", false,new OnThreadTask() {
			// Shared by the worker step, which fills them, and the UI-thread steps, which read
			// them afterwards.
			PHPResult result = new PHPResult();
			String zipFilePath = "";
			
			@Override
			public void onAfterUIRun() {
				Log.i("result.code","result.code:"+result.code);
				// The zip is removed and the same value 1 is passed whatever code the upload left.
				deleteFile(zipFilePath);
				LuaCallManager.onDumpFileUpload(1);
			}

			@Override
			public void onThreadRun() {
				zipFilePath = Utility.zipFile(filepath);
				Log.i("uploadPhoto","开始上传" + "  onThreadRun");
				Log.i("uploadPhoto","开始上传" + filepath);
				Log.i("uploadPhoto","filePathZip = " + zipFilePath + ", url = "+ url + ", api = " + api);
				// The result object is filled in place; its boolean return is not used here.
				upLoadFileRequest(zipFilePath, url, api, result);
			}

			@Override
			public void onUIBackPressed() {
				Log.i("result.code","result.code:"+result.code);
				deleteFile(zipFilePath);
				LuaCallManager.onDumpFileUpload(1);
			}
		});

	}

	public void setCallback(UpFileCallback cb) {
		mCallback = cb;
	}

	public boolean upLoadFileRequest(String filePath, String uploadUrl, String api, PHPResult result) {
		// The part after the last slash becomes the upload name, so /sdcard/d/x.zip gives x.zip; a
		// path with no slash returns false without touching the result.
		int pos = filePath.lastIndexOf("/");
		if (pos == -1) {
			//路径错误
			return false;
		}

		String fileName = filePath.substring(pos + 1);
		String end = "\r\n";
		String BOUNDARY = "*****";
		FileInputStream fis = null;
		HttpURLConnection conn = null;
		try {
			try {
				File f = new File(filePath);
				Log.i(TAG,"将要上传的文件："+f.getAbsolutePath());
				fis = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "[FileNotFoundException]");
				result.code = -2;
				return false;
			}
			try {
				Log.i(TAG,"获得文件输入流成功，文件大小："+fis.available());
			} catch (FileNotFoundException e) {
				Log.e(TAG, "[FileNotFoundException]");
				result.code = -2;
				return false;
			} catch (IOException e) {
				result.code = -2;
				Log.e(TAG, "[IOException while sending a picture]");
				return false;
			}

			Log.i(TAG,"请求url:"+uploadUrl);
			URL url = new URL(uploadUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(10000);

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// This boundary must match the delimiter lines written to the body below.
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + BOUNDARY); 


			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low eight bits of each char, so text written through it
			// must not rely on characters above 255.
			String paramStr = StringUtil.nonAsciiToUnicode(api);
			Log.i(TAG,"参数："+paramStr);
			
			String crashfile = addParam("api", paramStr, "--", BOUNDARY, end);
			Log.i(TAG,"crashfile = "+crashfile);
			
			ds.writeBytes(crashfile);
			// Delimiter opening the file part that follows the api part.
			ds.writeBytes("--" + BOUNDARY + end);

			/* 文件段的头部 */
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"crashfile\"" + ";filename=\"" + fileName
					+ "\"" + end + "Content-Type: image/png" + end
					+ "Content-Transfer-Encoding: binary" + end + end);

			/* 上传的文件内容 */
			int fileLength = fis.available();
			Log.i(TAG,"文件大小："+fileLength);
			// Copies in chunks of at most 1 MiB sized from available(): a 2.5 MiB file goes as 1,
			// 1 and 0.5 MiB, then a zero-length read returns 0 and ends the loop.
			int bufferSize = Math.min(fileLength, 1024*1024);
			byte[] buffer = new byte[bufferSize];
			int length = fis.read(buffer, 0, bufferSize);
			while (length > 0) {
				ds.write(buffer, 0, length);
				bufferSize = Math.min(fis.available(), 1024*1024);
				length = fis.read(buffer, 0, bufferSize);
			}
			ds.writeBytes(end);
			// The closing delimiter --*****-- ends the multipart body.
			ds.writeBytes("--" + BOUNDARY + "--" + end);
			fis.close();
			// Flushing and closing before getResponseCode makes sure the whole body is sent.
			ds.flush();
			ds.close();
			Log.i(TAG,"往服务器写数据完成");


			try {
				int res = conn.getResponseCode();
				StringBuilder body = new StringBuilder();
				Log.i(TAG,"上传头像，服务器返回："+res);
				// A non-200 reply returns false and leaves result.code as it was.
				if (res != HttpURLConnection.HTTP_OK)
					return false;

				InputStream inputStream = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String tempStr = "";
				// Reply lines are joined without separators before parsing.
				while ((tempStr = reader.readLine()) != null) {
					body.append(tempStr);
				}
				reader.close();
				Log.i(TAG,"读数据完成");
				conn.disconnect();
				Log.i(TAG,"结果："+body.toString());
				JSONObject json = new JSONObject(body.toString());
				// A missing flag throws JSONException and sets -2 below.
				if(json.getInt("flag")==1)
				{
					result.code = 0;
				}
				else
				{
					result.code = -3;
				}

				// The raw reply is kept and true is returned for both flag outcomes.
				result.json = body.toString();
				return true;
			} catch (IOException e) {
				// These cases fall through to the final return false.
				result.code = -2;
			} catch (JSONException e) {
				result.code = -2;
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			result.code = -2;
			Log.e(TAG, "[MalformedURLException while sending a picture]");
			return false;
		} catch (IOException e) {
			result.code = -2; 
			Log.e(TAG, "[IOException while sending a picture]");
			return false;
		} finally {
			// Runs on every return path, closing the file stream and connection even if already
			// closed.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}
}
