/*
 * Shows a full-width, untitled upgrade dialog for the ApkBean passed in the intent extra "Asset".
 * onCreate binds the views by resource name, then runs initdata before initView, because the
 * button handlers read the flags and paths that initdata sets. initdata fills in the version and
 * reason text and builds two candidate APK paths from the package name. It marks the first path
 * whose file exists and whose MD5 matches the bean's fileMd5. The confirm button either hands that
 * file to the system installer or calls showNotification on a ShowNotification built for the bean,
 * and both buttons close the activity.
 */
package com.zenlalio.android.appupgradeself.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlalio.android.appupgradeself.AppUpgradeAgentController;
import com.zenlalio.android.appupgradeself.common.Log;
import com.zenlalio.android.appupgradeself.common.MD5Utils;
import com.zenlalio.android.appupgradeself.upgrade.model.ApkBean;

import java.io.File;

public class UpgradeActivity extends Activity {

	private TextView title;
	private TextView version;
	private TextView message;
	private TextView btnOk;
	private TextView btnCancle;
	/**
	 * Candidate APK locations, each built as a base directory from AppUpgradeAgentController plus
	 * pkgName and ".apk". filePathOne uses the SD-card base and is always checked first.
	 */
	private String filePathOne;
	private String filePathTwo;
	/**
	 * Set by initdata only when the file at the matching path exists and its MD5 equals
	 * mApkBean.fileMd5. At most one is true, because the second check sits in an else branch.
	 */
	private boolean oneFileExist = false;
	private boolean twoFileExist = false;
	private ApkBean mApkBean;
	/**
	 * Stays null when the bean has an empty apkUrl. Then, if no verified file exists either, the
	 * confirm button only closes the activity.
	 */
	private ShowNotification mNotification = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.error("h_update", "UpgradeActivity init");
		// Layout and view ids are looked up by resource name through SDKResource instead of R
		// constants, so these names must match the resources packaged with the app.
		setContentView(SDKResource.getIdByReName(getApplication(), "layout", "appupgrade_dialog"));
		// Touches outside the window do not close it; only the two button handlers call finish.
		this.setFinishOnTouchOutside(false);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		Log.info("h_update", "UpgradeActivity.onCreate()");
		// UI
		WindowManager wm = getWindowManager();
		Display dis = wm.getDefaultDisplay();
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		// Multiplying by 1 keeps the full display width, so the window spans the screen
		// horizontally.
		lay.width = dis.getWidth()*1;
		getWindow().setAttributes(lay);
		
		
		title = (TextView) findViewById(SDKResource.getIdByReName(getApplication(), "id", "upgradetitle"));
		version = (TextView)findViewById(SDKResource.getIdByReName(getApplication(), "id", "upgradeVersion"));
		message = (TextView)findViewById(SDKResource.getIdByReName(getApplication(), "id", "upgrademessage"));
		// btnOk is bound to the view named upgradenegativeButton and btnCancle to
		// upgradepositiveButton. The handlers in initView follow these fields, not the view names.
		btnOk = (TextView) findViewById(SDKResource.getIdByReName(getApplication(), "id", "upgradenegativeButton"));
		btnCancle = (TextView) findViewById(SDKResource.getIdByReName(getApplication() ,"id", "upgradepositiveButton"));
		// initdata must run before initView, because the click handlers read the flags, paths and
		// notification it sets.
		initdata();
		initView();
	}

	private void initdata() {
		File dir = new File(AppUpgradeAgentController.FORCE_INSTALL_DOWNLOAD_APK_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mApkBean = (ApkBean) getIntent().getSerializableExtra("Asset");
		if(mApkBean != null && !TextUtils.isEmpty(mApkBean.apkUrl)){
			mNotification = new ShowNotification(getApplicationContext(),mApkBean);
		}
		if (!TextUtils.isEmpty(mApkBean.version)) {
			version.setText(mApkBean.version);
		}else{
			version.setText("新版本");
		}
		if (!TextUtils.isEmpty(mApkBean.rcmdReason)) {
			// Long reasons are cut to 80 characters. A 100-character reason shows its first 80
			// characters followed by "...", while an 80-character one is shown whole.
			if(mApkBean.rcmdReason.length() > 80){
				message.setText(mApkBean.rcmdReason.substring(0, 80)+"...");
			}else{
				message.setText(mApkBean.rcmdReason);
			}
		}else{
			message.setVisibility(View.GONE);
		}
		filePathOne = new StringBuilder().append(AppUpgradeAgentController.DOWNLOAD_APK_SDCARD_PATH)
				.append(mApkBean.pkgName).append(".apk").toString();
		filePathTwo = new StringBuilder().append(AppUpgradeAgentController.DOWNLOAD_APK_SELF_PATH)
				.append(mApkBean.pkgName).append(".apk").toString();
		// 已下载且MD5校验通过的安装包可直接安装
		if (isFileExist(filePathOne) && mApkBean.fileMd5.equals(MD5Utils.getFileMD5Value(filePathOne))) {// 在SD卡有
			chmod(filePathOne.toString());
			oneFileExist = true;
			title.setText("发现新版本（已下载完成）");
			btnOk.setText("安装");
		} else if (isFileExist(filePathTwo) && mApkBean.fileMd5.equals(MD5Utils.getFileMD5Value(filePathTwo))) {
			chmod(filePathTwo.toString());
			twoFileExist = true;
			title.setText("发现新版本（已下载完成）");
			btnOk.setText("安装");
		}
	}
	
	

	private void initView() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tries the verified local file in the same order initdata checked. Without one,
				// it falls back to showNotification. With neither, the click just closes the
				// activity.
				if (oneFileExist) {
					install(filePathOne);
				} else if (twoFileExist) {
					install(filePathTwo);
				} else if (mNotification != null){
					mNotification.showNotification();
				}
				finish();
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}


	private boolean isFileExist(String filepath) {
		File file = new File(filepath);
		return file.exists();
	}

	private void install(String filepath) {
		if (!filepath.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + filepath), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	private void chmod(String path) {
		// 权限：所有者可读写，其他用户只读
		try {
			File file = new File(path);
			// A SecurityException from either call is caught and printed, so a failed permission
			// change does not stop initdata.
			file.setReadable(true, false);
			file.setWritable(true, true);
		} catch (SecurityException e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.error("h_update", "upgradeActivity onDestroy");
	}
}
