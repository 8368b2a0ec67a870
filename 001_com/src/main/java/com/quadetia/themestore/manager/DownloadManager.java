/*
 * Runs file downloads and plain GET/POST requests through one configured HTTP client, and sends
 * every plain request with the same set of device and app parameters. One map, keyed by download
 * URL, holds progress for the manager. Each DownloadTask starts a download whose callback passes
 * events to the caller's DownloadCallback and updates that map, then hands the whole map to the
 * single TaskListener. An entry is added on start, refreshed on each progress event and removed on
 * success; a failure leaves it with its last progress.
 */
package com.quadetia.themestore.manager;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.network.StoreApi;
import com.quadetia.themestore.network.response.HttpClient2;
import com.quadetia.themestore.network.response.RequestHandle;
import com.quadetia.themestore.network.response.RequestParams;
import com.quadetia.themestore.network.response.ResponseCallback;
import com.quadetia.themestore.util.FileUtil2;
import com.quadetia.themestore.util.ThemeLog;

import java.io.File;
import java.util.HashMap;

import org.apache.http.client.CookieStore;

/**
 * 下载管理类
 * 
 * @see DownloadManager.DownloadTask 下载任务
 */
public class DownloadManager {
	// Static
	private static volatile DownloadManager instance = null;

	// Member
	private HttpClient2 httpClient = null;
	private RequestParams params = null;
	/**
	 * Keyed by URL, so two tasks for the same URL share and overwrite one entry.
	 */
	private HashMap<String, DownloadInfo> tasks = null;
	/**
	 * Only one listener is held; a later setListener replaces the earlier one.
	 */
	private TaskListener listener = null;

	/**
	 * 下载信息类
	 */
	public class DownloadInfo {
		public String name = null;
		public String url = null;
		public long count;
		public long current;

		public DownloadInfo(long count, long current) {
			this.count = count;
			this.current = current;
		}

		public DownloadInfo(String strName, String strUrl, long count,
				long current) {
			name = strName;
			url = strUrl;
			this.count = count;
			this.current = current;
		}
	}

	/**
	 * 下载回调接口
	 */
	public interface DownloadCallback {
		/**
		 * 函数描述：下载开始回调
		 */
		public void onStart();

		/**
		 * 函数描述：下载中回调
		 *
		 * @param count
		 *            文件大小
		 * @param current
		 *            文件当前大小
		 */
		public void onLoading(long count, long current);

		/**
		 * 函数描述：下载成功回调
		 *
		 * @param t
		 *            文件
		 */
		public void onSuccess(File t);

		/**
		 * 函数描述：下载失败回调
		 *
		 * @param t
		 *            异常信息
		 * @param errorNo
		 *            错误号
		 * @param strMsg
		 *            错误信息
		 */
		public void onFailure(Throwable t, int errorNo, String strMsg);
	}

	/**
	 * 监听下载任务是否有变化
	 */
	public interface TaskListener {
		public void onTasksChanged(HashMap<String, DownloadInfo> tasks);
	}

	/**
	 * 内部子项 - 下载任务类
	 */
	public class DownloadTask {
		public String name = null;
		private String url = null;
		private String path = null;
		private DownloadCallback downloadCallback = null;
		private RequestHandle requestHandle = null;

		public DownloadTask(String strName, String strUrl, String strPath,
				DownloadCallback callback) {
			name = strName;
			url = strUrl;
			path = strPath;
			downloadCallback = callback;

			// 确保目录存在
			FileUtil2.makeDirs(new File(strPath).getParent());
		}

		public void start() {
			requestHandle = httpClient.download(url, path, true, ajaxCallback);
			// Placeholder sizes of 100 and 0 stand until the first onLoading writes the real ones;
			// this replaces any entry already held for the URL.
			tasks.put(url, new DownloadInfo(name, url, 100, 0));
			if (listener != null)
				listener.onTasksChanged(tasks);
		}

		public void stop() {
			// Both stop and pause use the handle set by start or resume, so calling either before
			// start throws NullPointerException.
			requestHandle.stop();
		}

		public void resume() {
			// Unlike start, this adds no map entry and sends no notification; onLoading recreates
			// the entry if it was removed.
			requestHandle = httpClient.download(url, path, true, ajaxCallback);
		}

		public void pause() {
			requestHandle.stop();
		}

		/**
		 * Each task builds its own callback instance, which reads that task's url, name and
		 * downloadCallback.
		 */
		ResponseCallback<File> ajaxCallback = new ResponseCallback<File>() {
			@Override
			public boolean isProgress() {
				return super.isProgress();
			}

			@Override
			public int getRate() {
				return super.getRate();
			}

			@Override
			public ResponseCallback<File> progress(boolean asynDownload,
					int rate) {
				ThemeLog.debug("AjaxCallBack progress, progress = "
						+ asynDownload + ", rate = " + rate);

				return super.progress(asynDownload, rate);
			}

			@Override
			public void onStart() {
				ThemeLog.debug("AjaxCallBack onStart");

				if (downloadCallback != null)
					downloadCallback.onStart();
				super.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				ThemeLog.debug("AjaxCallBack onLoading, count = " + count
						+ ", current  = " + current);

				if (downloadCallback != null)
					downloadCallback.onLoading(count, current);

				// 进度回调
				DownloadInfo info = tasks.get(url);
				// Another task with this URL may have finished and removed the shared entry.
				if (info == null)
					info = new DownloadInfo(name, url, count, current);
				// For example, count 2048 and current 512 overwrite the placeholder 100 and 0
				// written by start.
				info.count = count;
				info.current = current;
				// Needed when info was just created; for an existing entry it stores the same
				// object again.
				tasks.put(url, info);

				// 通知监听...
				if (listener != null)
					listener.onTasksChanged(tasks);

				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(File t) {
				// Dereferences the file, so a null result here would throw before the caller is
				// told.
				ThemeLog.debug("AjaxCallBack onSuccess, file name = "
						+ t.getName());

				if (downloadCallback != null)
					downloadCallback.onSuccess(t);

				// 移除
				tasks.remove(url);

				// 通知监听...
				if (listener != null)
					listener.onTasksChanged(tasks);

				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ThemeLog.error("onFailure,Throwable:" + t + ",errorNo:"
						+ errorNo + ",strMsg:" + strMsg);

				if (downloadCallback != null)
					downloadCallback.onFailure(t, errorNo, strMsg);

				// The entry is not removed here, so it keeps its last count and current.
				super.onFailure(t, errorNo, strMsg);
			}
		};
	}

	/**
	 * 获取下载管理单例
	 *
	 * @return DownloadManager 下载管理单例
	 */
	public static DownloadManager getInstance() {
		// Double-checked locking on the volatile field, so only one instance is built even with
		// concurrent first calls.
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
	 * 函数描述：下载管理构造函数
	 */
	public DownloadManager() {
		initialize();

		// Created after initialize, which does not touch the map.
		this.tasks = new HashMap<String, DownloadInfo>();
	}

	/**
	 * 函数描述：创建下载任务
	 *
	 * @param strName
	 *            任务名
	 * @param strUrl
	 *            下载地址
	 * @param strPath
	 *            保存路径
	 * @param callback
	 *            回调
	 */
	public DownloadTask createTask(String strName, String strUrl,
			String strPath, DownloadCallback callback) {
		return new DownloadTask(strName, strUrl, strPath, callback);
	}

	/**
	 * 函数描述：设置任务监听器
	 * 
	 * @param listener
	 *            TaskListener 任务监听器
	 */
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * 函数描述：获取当前队列所有任务的状态
	 *
	 * @return HashMap<String, DownloadInfo> 当前任务队列
	 */
	public HashMap<String, DownloadInfo> getTasks() {
		// Returns the live map, which is the same object passed to the listener, so callers see
		// later updates.
		return tasks;
	}

	/**
	 * GET类型网络请求
	 *
	 * @param strUrl
	 *            请求地址
	 * @param callback
	 *            网络请求回调
	 */
	public void get(String strUrl, ResponseCallback<? extends Object> callback) {
		// Uses the parameter set built once in initialize, so the device values are those captured
		// at construction.
		httpClient.get(strUrl, params, callback);
	}

	/**
	 * POST类型网络请求
	 *
	 * @param strUrl
	 *            请求地址
	 * @param callback
	 *            网络请求回调
	 */
	public void post(String strUrl, ResponseCallback<? extends Object> callback) {
		httpClient.post(strUrl, params, callback);
	}

	/**
	 * POST类型网络请求
	 *
	 * @param strUrl
	 *            请求地址
	 */
	public void send(String strUrl) {
		// Passes a null callback through to the client.
		post(strUrl, null);
	}

	/**
	 * 同步网络请求
	 *
	 * @param strUrl
	 *            请求地址
	 */
	public Object sendSync(String strUrl) {
		return httpClient.requestSync(strUrl, params);
	}

	/**
	 * 函数描述：初始化内部数据
	 */
	private void initialize() {
		// 下载
		httpClient = HttpClient2.getInstance();
		httpClient.addHeader("Accept-Charset", "UTF-8");
		// The cast picks the CookieStore overload of setCookieStore.
		httpClient.setCookieStore((CookieStore) null);
		httpClient.setRetryCount(3);
		// The value 30 * 1000 is 30000.
		httpClient.setTimeout(30 * 1000);
		httpClient.setUserAgent("Mozilla/5.0");

		// 获取参数
		params = new RequestParams();

		params.put("product", StoreApplication.getDeviceInfo().getProductModel());
		params.put("meid", StoreApplication.getDeviceInfo().getIMEI());
		params.put("uid", StoreApplication.getDeviceInfo().getUserId());
		params.put("net", StoreApplication.getDeviceInfo().getNetworkTypeString());
		// Appending an empty string turns the numeric values into strings for the parameter set.
		params.put("vercode", StoreApplication.getVersionCode() + "");
		params.put("prover", "1");
		params.put("width", StoreApplication.getScreenWidth() + "");
		params.put("height", StoreApplication.getScreenHeight() + "");
		params.put("channel", StoreApplication.getChannel());
		params.put("language", StoreApplication.getLanguage());

		ThemeLog.debug("AjaxParams:" + params);

		// Runs inside the constructor, so the first getInstance call also triggers this refresh.
		StoreApi.getInstance().refreshEntry();
	}

}; // end of class
