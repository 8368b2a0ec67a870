package com.zenlalio.android.appupgradeself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quadetia.themestore.network.StoreApi;
import com.zenlalio.android.appupgradeself.common.Log;
import com.zenlalio.android.appupgradeself.listener.AppDataUpgradeListener;
import com.zenlalio.android.appupgradeself.upgrade.ShowNotification;
import com.zenlalio.android.appupgradeself.upgrade.UpgradeActivity;
import com.zenlalio.android.appupgradeself.upgrade.model.ApkBean;
import com.zenlalio.android.appupgradeself.utils.SharePreferenceUtils;
import com.zenlalio.android.upgradesdk.MyUpgradeDialog;
import com.zenlalio.android.upgradesdk.UpgradeToast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 检查新版本：向应用所用的商店服务器（StoreApi的App/App/checkNew）查询最新版本，比应用已安装的
 * versionCode新时回调1并弹出更新窗口（UpgradeActivity，或setUpgradeDialog设置的弹框），
 * 静默更新时直接在后台下载；没有新版本时回调0，并按设置弹出toast
 */
public class AppUpgradeAgent {

	private static final String TAG = "h_update";

	private static boolean upgradeOnlyWifi = false;
	private static boolean updateToast = false;
	private static String updateToastText = null;
	private static UpgradeToast upgradeToast = null;
	private static boolean upgradeAutoPopup = true;
	private static boolean silentUpdate = false;
	private static int controlVersion = -1;
	private static String channel = null;
	private static AppDataUpgradeListener upgradeListener = null;
	private static MyUpgradeDialog upgradeDialog = null;

	public static void setDebugMode(boolean debugMode) {
		Log.debugMode = debugMode;
	}

	public static void setUpgradeOnlyWifi(boolean onlyWifi) {
		upgradeOnlyWifi = onlyWifi;
	}

	public static void setUpdateToast(boolean show) {
		updateToast = show;
		updateToastText = null;
		upgradeToast = null;
	}

	public static void setUpdateToast(boolean show, String text) {
		setUpdateToast(show);
		updateToastText = text;
	}

	public static void setUpdateToast(boolean show, UpgradeToast toast) {
		setUpdateToast(show);
		upgradeToast = toast;
	}

	public static void setUpgradeAutoPopup(boolean autoPopup) {
		upgradeAutoPopup = autoPopup;
	}

	public static void setSilentUpdate(boolean silent) {
		silentUpdate = silent;
	}

	public static void setControlVersion(int version) {
		controlVersion = version;
	}

	public static void setChannel(String channelName) {
		channel = channelName;
	}

	public static void setUpgradeListener(AppDataUpgradeListener listener) {
		upgradeListener = listener;
	}

	public static void setUpgradeDialog(MyUpgradeDialog dialog) {
		upgradeDialog = dialog;
	}

	public static void upgrade(final Activity activity) {
		Context context = activity.getApplicationContext();
		AppUpgradeAgentController.init(context);
		SharePreferenceUtils.setValue(context, "isSilentUpdate", silentUpdate);
		if (upgradeOnlyWifi && !isWifi(context)) {
			Log.info(TAG, "not wifi, no upgrade check");
			return;
		}
		final String url = buildUrl();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String content = fetch(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onChecked(activity, content);
					}
				});
			}
		}).start();
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static String buildUrl() {
		// 检查地址：应用的商店服务器的checkNew
		String url = StoreApi.getInstance().buildCheckNewUrl();
		// 控制版本和渠道名在检测的时候传入
		if (controlVersion >= 0) {
			url += "&controlVersion=" + controlVersion;
		}
		if (!TextUtils.isEmpty(channel)) {
			url += "&channel=" + channel;
		}
		return url;
	}

	private static String fetch(String url) {
		if (url == null) {
			return null;
		}
		Log.info(TAG, "check " + url);
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.error(TAG, "check failed: " + e);
			return null;
		}
	}

	/**
	 * 服务器的回答：{"result":true,"app":{"vercode":N,"version":..,"url":apk,"upgrade"/"note":说明,"md5":..}}；
	 * vercode不比已安装的versionCode大、或回答不能用时返回null
	 */
	private static ApkBean parse(Context context, String content) {
		if (content == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				return null;
			}
			JSONObject app = obj.getJSONObject("app");
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			if (app.getInt("vercode") <= versionCode) {
				return null;
			}
			ApkBean bean = new ApkBean();
			bean.apkUrl = app.getString("url");
			bean.version = app.optString("version");
			bean.rcmdReason = app.optString("upgrade", app.optString("note"));
			bean.pkgName = context.getPackageName();
			bean.fileMd5 = app.optString("md5");
			return bean;
		} catch (Exception e) {
			Log.error(TAG, "parse check result failed: " + e);
			return null;
		}
	}

	private static void onChecked(Activity activity, String content) {
		Context context = activity.getApplicationContext();
		ApkBean bean = parse(context, content);
		if (bean == null) {
			Log.info(TAG, "no new version");
			if (upgradeListener != null) {
				upgradeListener.onUpgradeReturned(0, null);
			}
			if (updateToast) {
				if (upgradeToast != null) {
					upgradeToast.show();
				} else if (updateToastText != null) {
					Toast.makeText(context, updateToastText, Toast.LENGTH_SHORT).show();
				}
			}
			return;
		}
		Log.info(TAG, "new version " + bean.version);
		if (upgradeListener != null) {
			upgradeListener.onUpgradeReturned(1, bean);
		}
		if (silentUpdate) {
			// 静默更新：后台下载，不安装（ApplicationDownloadObserver读isSilentUpdate），下次检查时提示安装
			new ShowNotification(context, bean).showNotification();
		} else if (upgradeDialog != null) {
			upgradeDialog.show(bean);
		} else if (upgradeAutoPopup) {
			Intent intent = new Intent(activity, UpgradeActivity.class);
			intent.putExtra("Asset", bean);
			activity.startActivity(intent);
		}
	}
}
