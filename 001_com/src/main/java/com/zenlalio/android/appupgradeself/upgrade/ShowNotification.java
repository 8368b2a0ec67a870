package com.zenlalio.android.appupgradeself.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenlalio.android.appupgradeself.AppUpgradeAgentController;
import com.zenlalio.android.appupgradeself.common.Log;
import com.zenlalio.android.appupgradeself.common.MD5Utils;
import com.zenlalio.android.appupgradeself.download.ApplicationDownloadObserver;
import com.zenlalio.android.appupgradeself.download.DownloadInfo;
import com.zenlalio.android.appupgradeself.download.DownloadItem;
import com.zenlalio.android.appupgradeself.download.DownloadObserver;
import com.zenlalio.android.appupgradeself.upgrade.model.ApkBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载新版本安装包（FORCE_INSTALL_DOWNLOAD_APK_PATH/包名.apk），在通知栏显示下载进度；
 * 下载结束后校验MD5（ApkBean有fileMd5时），把结果交给ApplicationDownloadObserver安装
 */
public class ShowNotification {

	private static final int NOTIFICATION_ID = 412;
	private static final String CHANNEL_ID = "appupgrade";

	private Context mContext;
	private ApkBean mApkBean;
	private NotificationManager nm;
	private Notification.Builder builder;
	private RemoteViews views;
	// 在调用线程（主线程）创建，下载结果回到这里
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private DownloadObserver mObserver;

	public ShowNotification(Context context, ApkBean apkBean) {
		this.mContext = context;
		this.mApkBean = apkBean;
		this.mObserver = new ApplicationDownloadObserver(context);
	}

	public void showNotification() {
		nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "升级更新", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		views = new RemoteViews(mContext.getPackageName(), SDKResource.getIdByReName(mContext, "layout", "appupgrade_progressbar"));
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setTicker("升级更新")
				.setWhen(System.currentTimeMillis()).setOngoing(true).setContent(views);
		showProgress(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void showProgress(int progress) {
		views.setProgressBar(SDKResource.getIdByReName(mContext, "id", "nmDownload"), 100, progress, false);
		views.setTextViewText(SDKResource.getIdByReName(mContext, "id", "tvDownloadProcess"), "已下载" + progress + "%");
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	private void download() {
		File dir = new File(AppUpgradeAgentController.FORCE_INSTALL_DOWNLOAD_APK_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File apkFile = new File(dir, mApkBean.pkgName + ".apk");
		long size = -1;
		long downloaded = 0;
		int status = DownloadInfo.STATUS_SUCCESS;
		InputStream in = null;
		OutputStream out = null;
		try {
			URLConnection conn = new URL(mApkBean.apkUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			size = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			int len;
			int shown = 0;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				downloaded += len;
				int progress = size > 0 ? (int) (downloaded * 100 / size) : 0;
				if (progress != shown) {
					shown = progress;
					showProgress(progress);
				}
			}
		} catch (IOException e) {
			Log.error("h_update", "download " + mApkBean.apkUrl + " failed: " + e);
			status = DownloadInfo.STATUS_FAILED;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		nm.cancel(NOTIFICATION_ID);
		if (status == DownloadInfo.STATUS_SUCCESS && !TextUtils.isEmpty(mApkBean.fileMd5)
				&& !mApkBean.fileMd5.equalsIgnoreCase(MD5Utils.getFileMD5Value(apkFile.getPath()))) {
			Log.error("h_update", "download apk md5 is error");
			status = DownloadInfo.STATUS_FAILED;
		}
		final DownloadInfo info = new DownloadInfo(new DownloadItem(2, size < 0 ? downloaded : size, null),
				status, downloaded, apkFile.getPath());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (info.getDownloadStatus() >= mObserver.observerDownloadStatus()) {
					mObserver.onDownloadChanged(info);
				}
			}
		});
	}
}
