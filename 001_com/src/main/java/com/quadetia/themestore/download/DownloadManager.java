/*
 * Acts as the entry point for downloads: a lazily created singleton that checks the helper's lists
 * before starting a download, signs URLs, and sends start, cancel, pause and resume requests to
 * DownloadService as intents. It owns the DownloadDatabaseHelper, forwards task queries to it, and
 * receives notifyListeners calls from it whenever a task is inserted or changes. Adding, removing
 * and notifying listeners share this object's lock.
 */
package com.quadetia.themestore.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ThemeConstants;

import java.net.URL;
import java.util.ArrayList;

public class DownloadManager {

	private static final String TAG = "DownloadManagerImpl";

	private ArrayList<DownloadListener2> listeners;
	private static volatile DownloadManager instance = null;
	private DownloadDatabaseHelper database;

	private Context context = StoreApplication.getContext();

	public DownloadManager() {
		listeners = new ArrayList<DownloadListener2>();
		database = new DownloadDatabaseHelper(this);
	}

	/**
	 * The field is volatile and checked again under the class lock, so only one manager is created
	 * when threads race.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns SUCCESS or RUNNING, with a toast, when a task of the same type and URL is already
	 * known; APK entries skip this check and always start again. Otherwise it returns PENDING
	 * after handing the entry to the service.
	 */
	public int startDownload(DownloadEntry download) {
		int statusCode;

		int dbStatus = database.getTaskStatus(download);

		if (dbStatus == 1 && (download.getType() != DownloadEntry.TYPE_APK)) {
			statusCode = DownloadInfo.STATUS_SUCCESS;
			Toast.makeText(context,
					context.getString(R.string.file_downloaded),
					Toast.LENGTH_SHORT).show();
		} else if (dbStatus == 2 && (download.getType() != DownloadEntry.TYPE_APK)) {
			statusCode = DownloadInfo.STATUS_RUNNING;
			Toast.makeText(context,
					context.getString(R.string.file_downloading),
					Toast.LENGTH_SHORT).show();
		} else {

			// With H5 fonts off, every type is signed; with them on, every type except fonts is
			// signed.
			if (!ThemeConstants.FONT_IS_H5) {
				appendAuthKey(download);
			} else if (ThemeConstants.FONT_IS_H5
					&& (download.getType() != DownloadEntry.TYPE_FONT)) {
				appendAuthKey(download);
			}

			statusCode = DownloadInfo.STATUS_PENDING;
			Intent i = new Intent(context, DownloadService.class);
			i.setAction("add_to_download");
			i.putExtra("download_entry", download);
			context.startService(i);
		}
		return statusCode;
	}

	// Signs the download URL with an auth key that expires two days from now.
	public static void appendAuthKey(DownloadEntry de) {
		// The offset of 172800000 ms is 48 hours. Dropping the last three digits turns
		// milliseconds into seconds, for example 1700172800000 into "1700172800".
		long currentTime = System.currentTimeMillis() + 172800000;

		StringBuilder builder = new StringBuilder(Long.toString(currentTime)
				.substring(0, Long.toString(currentTime).length() - 3));

		String timeStamp = builder.toString();
		String url = de.getSubtitle();

		String authkey = null;
		try {
			// The key is the MD5 of the URL path, the timestamp, two zeros and a fixed string,
			// joined by dashes. If the subtitle is not a valid URL, the error is logged and the
			// query ends in the text "null".
			URL tempurl = new URL(url);
			String path = tempurl.getPath();
			StringBuffer buffer = new StringBuffer();
			buffer.append(path);
			buffer.append("-");
			buffer.append(timeStamp);
			buffer.append("-");
			buffer.append("0");
			buffer.append("-");
			buffer.append("0");
			buffer.append("-");
			buffer.append("AUTH_KEY_SECRET");
			authkey = DeviceUtils.md5(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder authBuilder = new StringBuilder("?auth_key=");
		authBuilder.append(timeStamp);
		authBuilder.append("-0-0-");
		authBuilder.append(authkey);

		// The signed URL is built from the subtitle, not from the current url, so signing again
		// replaces the old query instead of stacking keys. An example result is
		// "…?auth_key=1700172800-0-0-" followed by the hash.
		de.setUrl(url + authBuilder.toString());
	}

	public ArrayList<DownloadInfo> getAllTasks() {
		return database.getAllTasks();
	}

	public ArrayList<DownloadInfo> getCompletedTasks() {
		return database.getCompletedTasks();
	}

	public ArrayList<DownloadInfo> getActiveTasks() {
		return database.getActiveTasks();
	}

	public DownloadDatabaseHelper getDatabase() {
		return database;
	}

	public int getTaskStatus(DownloadEntry entry) {
		return database.getTaskStatus(entry);
	}

	public void onDownloadId(long downloadId) {

	}

	public void clearCompletedTasks() {
		database.clearCompletedTasks();
	}

	public synchronized void removeListener(DownloadListener2 listener) {
		listeners.remove(listener);
	}

	public synchronized void addListener(DownloadListener2 listener) {
		listeners.add(listener);
	}

	/**
	 * TYPE_ALL listeners get every change; any other type gets only successful ones.
	 */
	public synchronized void notifyListeners(DownloadInfo task) {

		for (DownloadListener2 listener : listeners) {
			if (listener.getType() == DownloadListener2.TYPE_ALL) {
				listener.onStateChanged(task);
			} else {
				if (DownloadInfo.isSuccessStatus(task.getStatus())) {
					listener.onStateChanged(task);
				}
			}
		}
	}

	public void cancelDownload(long downloadId) {
		Intent i = new Intent(context, DownloadService.class);
		i.setAction("cancel_download");
		i.putExtra("download_id", downloadId);
		context.startService(i);
	}

	public void pauseDownload(long downloadId) {
		Intent i = new Intent(context, DownloadService.class);
		i.setAction("pause_download");
		i.putExtra("download_id", downloadId);
		context.startService(i);
	}

	public void resumeDownload(long downloadId) {
		Intent i = new Intent(context, DownloadService.class);
		i.setAction("resume_download");
		i.putExtra("download_id", downloadId);
		context.startService(i);
	}

	public void init() {

	}

	/**
	 * Clears the listeners and releases the helper. The singleton field is not reset, so
	 * getInstance keeps returning this released manager.
	 */
	public void release() {
		synchronized (this) {
			if (listeners != null) {
				listeners.clear();
			}
		}

		if (database != null) {
			database.release();
		}

	}

}
