package com.quadetia.themestore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.quadetia.themestore.download.StoreUtil;

import java.io.File;
import java.util.Locale;

/** Device, locale and window helpers of the store. */
public class DeviceUtils {

	public static String formatFileSize(long size) {
		return StoreUtil.formatSize(size);
	}

	public static String md5(String text) {
		return StoreUtil.md5(text);
	}

	public static boolean isChineseLocale() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	public static boolean isInChina() {
		return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
	}

	/** A file named "test" in the store folder points the app at the test server. */
	public static boolean hasTestFile() {
		return new File(ThemeConstants.BASE_DIR + "test").exists();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Runs "pm install -r"; the exit code is returned, 0 when installed, -1 when it could not run. */
	public static int installSilently(Context context, String path) {
		try {
			Process p = Runtime.getRuntime().exec(new String[] { "pm", "install", "-r", path });
			return p.waitFor();
		} catch (Exception e) {
			ThemeLog.error("installSilently: " + e);
			return -1;
		}
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static Bitmap toRoundedCorners(Context context, Bitmap bitmap) {
		if (bitmap == null) return null;
		float radius = 6 * context.getResources().getDisplayMetrics().density;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	public static void shareContent(Activity activity, String subject, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imagePath != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	/** With a translucent status bar the view is pushed down by the bar's height. */
	public static void adjustForStatusBar(Activity activity, View view) {
		if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
	}

	public static void setLightStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public static void enterFullscreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void exitFullscreen(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
