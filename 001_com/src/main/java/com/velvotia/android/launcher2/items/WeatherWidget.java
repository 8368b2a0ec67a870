/*
 * Describes a full-width, two-row weather item whose view is a DynamicEngineView loaded from a
 * theme folder. createView builds the engine view, routes its clicks to the launcher and marks the
 * launcher's weather view active. release destroys that view and clears the flag. release has to
 * follow createView, because both fields it uses are set only there. On save the item writes its
 * Intent URI and label.
 */
package com.velvotia.android.launcher2.items;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.velvotia.android.launcher2.ItemInfo2;
import com.velvotia.android.launcher2.Launcher;
import com.velvotia.android.launcher2.LauncherConfig;
import com.velvotia.android.launcher2.dynamic.DynamicEngineView;
import com.velvotia.android.launcher2.theme.ThemeHelper;
import com.velvotia.android.launcher2.theme.ThemePaths;

import java.io.File;

public class WeatherWidget extends ItemInfo2 {
	
	public String title;
	
	public String action;
	
	public Intent intent;
	
	int pixelWidth;
	
	int pixelHeight;

	private DynamicEngineView weatherView;
	
	private Launcher launcher;
	
	public WeatherWidget(String title, String action) {
		this.title = title;
		this.action = action;
		this.label = title;
		this.intent = new Intent(this.action);
		this.spanX = LauncherConfig.defaultCellCountX;
		this.spanY = 2;
		this.minSpanX = LauncherConfig.defaultCellCountX;
		this.minSpanY = 2;
		pixelWidth = 688;
		pixelHeight = 376 - 2*8;
	}
	
	@Override
	public void onAddToDatabase(ContentValues contentValues) {
		super.onAddToDatabase(contentValues);
		contentValues.put("intent", intent != null ? intent.toUri(0) : null);
		contentValues.put("title", label.toString());
	}
	
	/**
	 * The weatherWidget argument, not this, becomes the view's tag, so click handling sees
	 * whichever item the caller passes in.
	 */
	public View createView(final Launcher launcher, WeatherWidget weatherWidget) {
		this.launcher = launcher;
		
		// 主题动态插件路径
		String dynamicPath = ThemeHelper.getThemeDirectory(launcher) + "/weather/";
		File dynFile = new File(dynamicPath + "manifest.xml");
		if (dynFile.exists() == false) { // 主题中没有动态插件，使用默认中的
			dynamicPath = ThemePaths.getDefaultThemeDir()+ "/weather/";
		}
		
		weatherView = new DynamicEngineView(launcher);
		// The folder is chosen before loading, so the engine always reads from either the current
		// theme or the default theme.
		weatherView.loadView(dynamicPath);
		
		weatherView.setOnClickListener(launcher);
		weatherView.setTag(weatherWidget);
		
		this.launcher.setWeatherViewActive(true);
		
		return weatherView;
		
	}

	/**
	 * Calling this twice calls onDestroy twice on the same view, and the active flag stays false
	 * until createView runs again.
	 */
	public void release() {
		weatherView.onDestroy();
		launcher.setWeatherViewActive(false);
	}
}
