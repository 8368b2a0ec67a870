package com.zenlalio.android.appupgradeself;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 安装包的下载目录：SD卡目录，应用自己的目录；FORCE_INSTALL_DOWNLOAD_APK_PATH 为下载时写入的目录
 * （有SD卡时为SD卡目录）。文件名为 包名.apk
 */
public class AppUpgradeAgentController {

	public static String DOWNLOAD_APK_SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/appupgrade/";
	public static String DOWNLOAD_APK_SELF_PATH = DOWNLOAD_APK_SDCARD_PATH;
	public static String FORCE_INSTALL_DOWNLOAD_APK_PATH = DOWNLOAD_APK_SDCARD_PATH;

	// SD卡上用应用自己的目录（不需要存储权限）
	static void init(Context context) {
		DOWNLOAD_APK_SELF_PATH = context.getFilesDir().getPath() + "/appupgrade/";
		File external = context.getExternalFilesDir(null);
		if (external != null) {
			DOWNLOAD_APK_SDCARD_PATH = external.getPath() + "/appupgrade/";
			FORCE_INSTALL_DOWNLOAD_APK_PATH = DOWNLOAD_APK_SDCARD_PATH;
		} else {
			FORCE_INSTALL_DOWNLOAD_APK_PATH = DOWNLOAD_APK_SELF_PATH;
		}
	}
}
