package com.zenlalio.android.appupgradeself.upgrade;

import android.content.Context;

import com.zenlalio.android.appupgradeself.common.Log;
import com.zenlalio.android.appupgradeself.utils.SharePreferenceUtils;

public class UpgradeDao {

	/**
	 * 记录新版本安装包下载成功并已交给安装
	 */
	public static void repDownloadResSucNew(Context context) {
		Log.info("h_update", "repDownloadResSucNew");
		SharePreferenceUtils.setValue(context, "downloadResSucNew", true);
	}
}
