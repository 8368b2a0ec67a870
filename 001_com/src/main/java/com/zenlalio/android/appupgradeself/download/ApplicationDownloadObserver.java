/*
 * Posts messages to a Handler when a download changes, and after a 1.5-second delay sends a
 * finished download either to the system package installer or to a patch step that only logs. For
 * type-2 items the install is skipped when the shared preference isSilentUpdate is true. Otherwise
 * an empty resource MD5 leads to installUiApk and a non-empty one to installSmartInit.
 * installUiApk makes the file readable with chmod 644, opens it with an ACTION_VIEW intent and
 * reports success through UpgradeDao.
 */
package com.zenlalio.android.appupgradeself.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlalio.android.appupgradeself.common.Log;
import com.zenlalio.android.appupgradeself.upgrade.UpgradeDao;
import com.zenlalio.android.appupgradeself.utils.SharePreferenceUtils;
import com.zenlalio.android.upgradesdk.R;

import java.io.File;
import java.io.IOException;

public class ApplicationDownloadObserver implements DownloadObserver {

	private Context mContext;

	private static final int REMOVE_LISTENER = 0x01;
	private static final int INSTALL_APK = 0x02;

	private static final int SMARTINSTALL_PATCH = 0x03;

	/**
	 * The context is used for preferences, string resources, toasts and starting the installer
	 * activity.
	 */
	public ApplicationDownloadObserver(Context context) {
		this.mContext = context;
	}

	@Override
	public int observerDownloadStatus() {
		return 2;
	}

	@Override
	public void onDownloadChanged(DownloadInfo downloadInfo) {
		// Only item types 2 and 1 post messages; any other type is ignored.
		if (downloadInfo.getDownloadItem().getType() == 2) {
			Message msg1 = Message.obtain();
			msg1.obj = downloadInfo;
			msg1.what = REMOVE_LISTENER;
			mHandler.sendMessage(msg1);
			Message msg2 = Message.obtain();
			msg2.obj = downloadInfo;
			msg2.what = INSTALL_APK;
			// Because of the 1500 ms delay, msg2 is handled after msg1, which was queued without
			// delay.
			mHandler.sendMessageDelayed(msg2, 1500L);
		} else if (downloadInfo.getDownloadItem().getType() == 1) {
			Message msg3 = Message.obtain();
			msg3.obj = downloadInfo;
			msg3.what = SMARTINSTALL_PATCH;
			mHandler.sendMessageDelayed(msg3, 1500L);
		}
	}

	/**
	 * With no Looper argument, this Handler is bound to the looper of the thread that creates the
	 * observer, so every install step runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INSTALL_APK:
				DownloadInfo info = (DownloadInfo) msg.obj;
				boolean isSilentUpdate = SharePreferenceUtils
						.getValue(mContext, "isSilentUpdate", false);
				if (!isSilentUpdate) {
					installUiApkInit(info);
				}
				break;
			case SMARTINSTALL_PATCH:
				installSmartInit((DownloadInfo) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void installUiApkInit(DownloadInfo downloadInfo) {
		if (TextUtils.isEmpty(downloadInfo.getDownloadItem().getResPathMD5())) {
			installUiApk(downloadInfo);
		} else {
			installSmartInit(downloadInfo);
		}

	}

	private void installSmartInit(DownloadInfo downloadInfo) {
		File apkpatch = new File(downloadInfo.getDestination());
		if (apkpatch.exists()) {
			DownloadItem mDownloadItem = downloadInfo.getDownloadItem();
			if (mDownloadItem != null) {
				Log.info("差分升级初始化：apkPatchInit", "");
			}
		}
	}

	private void installUiApk(DownloadInfo downloadInfo) {
		Log.info("h_update", "installUiApk downloadInfo.getDownloadStatus(): "
				+ downloadInfo.getDownloadStatus());
		Log.info("h_update",
				"installUiApk downloadInfo.getDownloadItem().size: "
						+ downloadInfo.getDownloadItem().size);
		Log.info("h_update", "installUiApk downloadInfo.getDownloadedSize(): "
				+ downloadInfo.getDownloadedSize());
		if (downloadInfo != null) {
			// Both checks must pass; for example, with a success status, an item size of 1000 and
			// 999 bytes downloaded, the error toast is shown.
			if ((DownloadInfo.isStatusSuccess(downloadInfo.getDownloadStatus()))
					&& (downloadInfo.getDownloadItem().size == downloadInfo
							.getDownloadedSize())) {
				File apkfile = new File(downloadInfo.getDestination());
				if (apkfile.exists()) {
					// 可读
					chmod(apkfile.toString());
					DownloadItem mDownloadItem = downloadInfo
							.getDownloadItem();
					Log.info("upgrade", apkfile.toString());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(
							Uri.parse("file://" + apkfile.toString()),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
					UpgradeDao.repDownloadResSucNew(mContext);
				}
			} else {
				// 下载apk出错
				Log.info("h_update", "download apk is error");
				CharSequence text = mContext
						.getString(R.string.appupgrade_download_file_error);
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * The argument array runs chmod without a shell, so the path is passed as a single argument;
	 * IO and interrupt errors are only printed.
	 */
	private void chmod(String path) {
		String command = "";
		try {
			// 通过系统命令修改文件权限
			command = "chmod 644 " + path;
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec(new String[] { "chmod", "644", path });
			int status = proc.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
