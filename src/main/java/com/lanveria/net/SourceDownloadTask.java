/*
 * Downloads one URL into a file in the manager's download directory on an AsyncTask, resuming from
 * the length the manager reports as already saved. doInBackground unpacks the url, listener and
 * key, derives the file name and runs doDownload. doDownload first asks only for the size, then
 * requests the remaining byte range and writes it at the matching file offset. Progress goes
 * through publishProgress to onProgressUpdate on the UI thread, and onPostExecute maps the return
 * code to the listener's finish, pause or error callback before telling the manager the task
 * ended. stop() sets a flag that the copy loop checks after each buffer.
 */
package com.lanveria.net;

import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;

import com.lanveria.util.UtilTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SourceDownloadTask extends AsyncTask<Object, Long, Integer> {

	public static final String TAG = SourceDownloadTask.class.getSimpleName();
	public static final String PARAM_TAG_URL      = "url";
	public static final String PARAM_TAG_LISTENER = "listener";
	/**
	 * Result codes of doDownload; every negative code except -1 reaches the listener's onError as
	 * is, while -1 is reported as a finish.
	 */
	private static final int RET_CODE_PAUSED            = 0;
	private static final int RET_CODE_FINISHED          = 1;
	private static final int RET_CODE_ALREADY_DONE      = -1;
	private static final int RET_CODE_OTHER_ERROR       = -2;
	private static final int RET_CODE_NO_SDCARD         = -3;
	private static final int RET_CODE_FILE_IO_ERROR     = -4;
	private static final int RET_CODE_NETWORK_ERROR     = -5;
	
	/**
	 * 51200 new bytes between progress reports, so a 1,024,000-byte file reports about every 5%.
	 */
	private static final int NOTIFY_LISTENER_THRESHOLD = 1024 * 50;
	private static final int RECONNECT_TIMEOUT = 6000;
    
	private SourceDownloadManager.SourceDownloadEventListener mSourceDownloadEventListener;
	private String mUrl;
	private String mFileName;

	/**
	 * Cleared by stop() under the task's monitor and read under the same lock in the copy loop.
	 */
	private boolean mContinuable = true;
	private long    mFileSize = 0;
	/**
	 * Bytes written since the last progress report; set back to zero whenever it reaches the
	 * threshold.
	 */
	private int     mStep = 0;
	private String key = "";

	private long    mDownloadedBytes = 0;
	
	
	/**
	 * Makes two requests: a size probe, then the ranged download, and returns one of the result
	 * codes.
	 */
	private int doDownload() {
		{
			HttpURLConnection conn = null;
			try {
				URL url = new URL(mUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(RECONNECT_TIMEOUT);
				conn.setRequestProperty("Accept-Encoding", "identity");
				// Identity encoding keeps Content-Length a raw byte count; getContentLength gives
				// -1 when the size is unknown, which the check below rejects.
				conn.setRequestProperty("Range", "bytes=0-");
				conn.connect();
				mFileSize = conn.getContentLength();
				
				if (mFileSize <= 0) {
					return RET_CODE_NETWORK_ERROR;
				}
                // 获取文件大小，通知Manager
                SourceDownloadManager manager = SourceDownloadManager.getInstance();
                if (manager != null) {
                    manager.onFileSize(mUrl, mFileSize);
                }
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return RET_CODE_NETWORK_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return RET_CODE_NETWORK_ERROR;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		
		// With size 1000, a saved length of 1000 gives -1, 1200 gives -2, and 400 resumes from
		// byte 400.
		mDownloadedBytes = (int) SourceDownloadManager.getInstance().queryDownloadedLength(mUrl);
		if (mFileSize == mDownloadedBytes) {
			return RET_CODE_ALREADY_DONE;
		} else if (mFileSize < mDownloadedBytes) {
			// illegal
			return RET_CODE_OTHER_ERROR;
		}

		// No progress value: onProgressUpdate tells the listener of the start on the UI thread.
		publishProgress();
		
		HttpURLConnection conn = null;
		RandomAccessFile  file = null;
		InputStream       is = null;
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(RECONNECT_TIMEOUT);
			// After 400 saved bytes this asks for bytes=400-, so a 206 reply starts at that
			// offset.
			conn.setRequestProperty("Range", "bytes=" + mDownloadedBytes + "-");
			conn.setDoInput(true);
			conn.connect();
			// A server that ignores the range sends the whole file, which then goes from the start.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				mDownloadedBytes = 0;
			}
			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Created when absent so the RandomAccessFile below opens an existing file.
				File tempFile = new File(SourceDownloadManager.getInstance().getDownloadDir() + "/" + mFileName);
				if (!tempFile.exists()) {
		        	try {
						tempFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						return RET_CODE_FILE_IO_ERROR;
					}
				}
				
				file = new RandomAccessFile(tempFile, "rw");
				// Writes land at the resume offset, or at 0 after a 200 reply, overwriting from
				// the start.
				file.seek(mDownloadedBytes);
				byte buf[] = new byte[1024];
				int  len = -1;
				is = conn.getInputStream();
				while ((len = is.read(buf)) > 0) {
					try {
						file.write(buf, 0, len);
					} catch (IOException e) {
						e.printStackTrace();
						return RET_CODE_FILE_IO_ERROR;
					}
					
					mDownloadedBytes += len;
					mStep += len;
					if (mStep >= NOTIFY_LISTENER_THRESHOLD) {
						mStep = 0;
						publishProgress(mDownloadedBytes);
					}
					
					// Checked after each 1024-byte buffer; returning here still runs the finally
					// block that closes the streams.
					synchronized (this) {
						if (!mContinuable) {
							return RET_CODE_PAUSED;
						}
					}
				}
				
				file.close();
				is.close();
				conn.disconnect();
			} else {
				return RET_CODE_NO_SDCARD;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return RET_CODE_OTHER_ERROR;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return RET_CODE_FILE_IO_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return RET_CODE_NETWORK_ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			
			try {
				if (file != null) {
					file.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return RET_CODE_FINISHED;
	}
	
	/**
	 * Uses the name guessed from the URL, falling back to UtilTool.encodeString with "MD5" over
	 * the URL when none is found.
	 */
	private String getFileNameFromUrl(String url) {
		String fileName = URLUtil.guessFileName(url, null, null);
		return (null == fileName || fileName.equals("")) ? UtilTool.encodeString("MD5", url) : fileName;
	}
	
	@Override
	protected Integer doInBackground(Object... params) {
		// Parameters must come in the order url, listener, key.
		mUrl = (String) params[0];
		mSourceDownloadEventListener = (SourceDownloadManager.SourceDownloadEventListener) params[1];
		key=(String) params[2];
		mFileName = getFileNameFromUrl(mUrl);
		return doDownload();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		if (null != mSourceDownloadEventListener) {
			if (result == RET_CODE_FINISHED || result == RET_CODE_ALREADY_DONE) {
				// A finished or already complete download reports 100 before onFinish.
				mSourceDownloadEventListener.onProgressUpdate(mUrl, 100,key);
				mSourceDownloadEventListener.onFinish(mUrl, mFileName,key);
			} else if (result == RET_CODE_PAUSED) {
				mSourceDownloadEventListener.onPause(mUrl, key);
			} else {
				mSourceDownloadEventListener.onError(mUrl, result, key);
			}
		}
		
		// The manager is told in every outcome, including pause and error.
		SourceDownloadManager.getInstance().onDownloadTaskFinish(mUrl, this);
	}
	
	@Override
	protected void onProgressUpdate(Long... progress) {
		super.onProgressUpdate(progress);
		// The empty publishProgress call before the download marks the start.
		if (progress.length == 0) {
			if (null != mSourceDownloadEventListener)
				mSourceDownloadEventListener.onStart(mUrl,key);
		} else if(mFileSize!=0)
		{
		 // Multiplying before dividing in long arithmetic keeps small fractions: 51200 * 100 /
		 // 1024000 gives 5.
		 int p = (int)(progress[0] *100/mFileSize);
		 if (null != mSourceDownloadEventListener)
			mSourceDownloadEventListener.onProgressUpdate(mUrl, p,key);
		}
		
	}

	public void stop() {
		synchronized (this) {
			mContinuable = false;
		}
	}
}
