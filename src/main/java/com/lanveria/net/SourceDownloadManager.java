/*
 * Tracks one download task per URL in a static map and keeps each file's expected size in private
 * shared preferences, keyed by URL. Status and percentage come from comparing that stored size
 * with the length of the file in the download directory, named by the URL's last path segment.
 * Launching a task registers a connectivity receiver, and the finish callback unregisters it once
 * the map is empty. Pausing stops a task and drops it from the map, while deleting also removes
 * the file and the stored size. The singleton takes the current AppActivity as its context.
 */
package com.lanveria.net;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.lordland.mini.AppGame;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class SourceDownloadManager {
	/**
	 * Also used as the shared preferences file name.
	 */
	public static final String TAG = SourceDownloadManager.class
			.getSimpleName();
	private static final String SHARED_PREFERENCE_NAME = TAG;
	/**
	 * Static, keyed by URL, so at most one live task exists per URL; entries leave through pause,
	 * the finish callback or the static pause.
	 */
	private static HashMap<String, SourceDownloadTask> mAliveTaskMap = new HashMap<String, SourceDownloadTask>();

	private Context mContext;
	private static SourceDownloadManager sInstance = null;

	/**
	 * Values returned by queryDownloadStatus.
	 */
	public static final int DOWNLOAD_STATUS_NOT_STARTED = 0;
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
	public static final int DOWNLOAD_STATUS_PAUSED = 2;
	public static final int DOWNLOAD_STATUS_FINISHED = 3;

	private static final String DOWNLOAD_DIR = "download";

	/**
	 * Lazily creates the singleton the first time it is asked for.
	 */
	public static SourceDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new SourceDownloadManager(AppActivity.getInstance());
		}
		return sInstance;
	}

	private SourceDownloadManager(Context context) {
		mContext = context;
	}

	private String getFileNameFromUrl(String url) {
		String[] parts = url.split("/");
		return parts[parts.length - 1];
	}

	/**
	 * Stops a running task, then clears the file and the stored size, so the status reads as not
	 * started afterwards. Always returns true.
	 */
	public boolean deleteDownloadTask(String url) {
		pauseDownloadTask(url);
		String filename = getFileNameFromUrl(url);
		File file = new File(getDownloadDir() + "/" + filename);
		file.delete();
		Editor edit = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE).edit();
		edit.remove(url);
		edit.commit();
		return true;
	}

	/**
	 * Returns null when getExternalFilesDir reports no external storage, and creates the directory
	 * on demand otherwise.
	 */
	public String getDownloadDir() {
		if (mContext.getExternalFilesDir(null) != null) {
			String path = AppGame.getInstance().mImagePath;

			// With mImagePath "/x/img" this gives "/x/img/../download/", a sibling of the image
			// directory.
			path = path + "/../" + DOWNLOAD_DIR + "/";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return path;
		}
		return null;
	}

	public boolean launchNewDownloadTask(String url,
			SourceDownloadEventListener listener, String extra) {
		// A second launch for a URL that is still running returns false, and its listener is not
		// attached to the running task.
		SourceDownloadTask task = mAliveTaskMap.get(url);
		if (task == null) {
			// Registers before the task runs, so the receiver is in place while any task is alive;
			// repeat calls do nothing.
			registNetworkReceiver();
			task = new SourceDownloadTask();
			task.execute(url, listener, extra);
			mAliveTaskMap.put(url, task);
			return true;
		} else {
			// 已经在下载这一个url了
			return false;
		}

	}

	/**
	 * The receiver is dropped once the last running task leaves the map. A stopped task that ends
	 * after a new one took its URL leaves the new one in the map.
	 */
	protected void onDownloadTaskFinish(String url, SourceDownloadTask task) {
		if (mAliveTaskMap.get(url) == task) {
			mAliveTaskMap.remove(url);
		}
		if (mAliveTaskMap.isEmpty()) {
			unregistNetworkReceiver();
		}
	}

	protected void onFileSize(String url, long size) {
		SharedPreferences spf = mContext.getSharedPreferences(
				SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Only writes when no nonzero size is stored yet, so the first reported size is kept.
		if (spf.getInt(url, 0) == 0) {
			Editor edit = spf.edit();
			edit.putInt(url, (int) size);
			edit.commit();
		}
	}

	public boolean pauseDownloadTask(String url) {
		// The file and stored size stay, so the status later reads paused rather than not started.
		SourceDownloadTask task = mAliveTaskMap.get(url);
		if (task != null) {
			task.stop();
			mAliveTaskMap.remove(url);
			return true;
		}
		return false;
	}

	public int queryDownloadProgress(String url) {
		int status = queryDownloadStatus(url);
		if (status == DOWNLOAD_STATUS_NOT_STARTED) {
			return 0;//没有开始过
		}
		SharedPreferences spf = mContext.getSharedPreferences(
				SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		long filesize = spf.getInt(url, 0);
		if (filesize == 0) {
			return 0;
		}
		// For example, 250 bytes on disk of a recorded 1000 gives 250 * 100 / 1000 = 25.
		return (int) (queryDownloadedLength(url) * 100 / filesize);
	}

	/**
	 * Downloading while a task for the URL runs. Else not a pure query: with no recorded size, any
	 * leftover file is deleted. Otherwise the status is finished when the file length equals the
	 * recorded size, and paused when it does not.
	 */
	public int queryDownloadStatus(String url) {
		SharedPreferences spf = mContext.getSharedPreferences(
				SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		long filesize = spf.getInt(url, 0);
		long downloadedLength = getInstance().queryDownloadedLength(url);
		int status = DOWNLOAD_STATUS_NOT_STARTED;
		// A live task wins even when the file already matches the recorded size.
		if (mAliveTaskMap.containsKey(url)) {
			status = DOWNLOAD_STATUS_DOWNLOADING;
		} else if (filesize == 0) {
			String filename = getFileNameFromUrl(url);
			File file = new File(getDownloadDir() + "/" + filename);
			file.delete();
			// 没有下载过
		} else if (filesize != downloadedLength) {
			status = DOWNLOAD_STATUS_PAUSED;
		} else {
			status = DOWNLOAD_STATUS_FINISHED;
		}
		return status;
	}

	/**
	 * Length on disk, or 0 when the file is absent.
	 */
	protected long queryDownloadedLength(String url) {
		String filename = getFileNameFromUrl(url);
		File file = new File(getDownloadDir() + "/" + filename);
		if (!file.exists()) {
			return 0;
		}
		return file.length();
	}

	/**
	 * Same as launching; it returns false if a task for the URL is already alive.
	 */
	public boolean resumeDownloadTask(String url,
			SourceDownloadEventListener listener, String extra) {
		return launchNewDownloadTask(url, listener, extra);
	}

	private NetWorkStateReceiver receiver;

	/**
	 * Registration is skipped when there is no activity, but the receiver field is still set.
	 */
	private void registNetworkReceiver() {
		if (receiver == null) {
			receiver = new NetWorkStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			if (AppActivity.getInstance() != null) {
				AppActivity.getInstance().registerReceiver(receiver,
						intentFilter);
			}
		}

	}

	/**
	 * Clearing the field lets a later launch register again.
	 */
	private void unregistNetworkReceiver() {
		if (receiver != null) {
			AppActivity.getInstance().unregisterReceiver(receiver);
			receiver = null;
		}

	}

	/**
	 * Only checks for the singleton and does nothing else.
	 */
	public static void resumeDownloadTask() {
		if (sInstance == null) {
			return;
		}
	}

	/**
	 * Stops and removes every task, but this method itself does not unregister the network
	 * receiver.
	 */
	public static void pauseDownloadTask() {
		if (sInstance == null) {
			return;
		}
		Iterator<String> it = mAliveTaskMap.keySet().iterator();
		while (it.hasNext()) {
			String url = it.next();
			System.out.println("key:" + url);
			SourceDownloadTask task = mAliveTaskMap.get(url);
			if (task != null) {
				task.stop();
				// remove through the iterator so the loop can go on
				it.remove();
			}
		}
	}

	/**
	 * Callbacks for one download; launchNewDownloadTask passes the listener and the extra string
	 * on to the task.
	 */
	public static abstract class SourceDownloadEventListener {
		public abstract void onStart(String url, String extra);

		public abstract void onError(String url, int errorCode, String extra);

		public abstract void onProgressUpdate(String url, int progress,
				String extra);

		public abstract void onFinish(String url, String file, String extra);

		public abstract void onPause(String url, String extra);
	}

}
