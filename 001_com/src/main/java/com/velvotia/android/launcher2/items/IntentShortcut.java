/*
 * Describes a workspace item that spans the default row width and two rows, and launches an Intent
 * built from an action string. Its pixel size comes from the spans and the configured cell size.
 * On save it adds the Intent URI and the label to the base class's values.
 */
package com.velvotia.android.launcher2.items;

import android.content.ContentValues;
import android.content.Intent;

import com.velvotia.android.launcher2.ItemInfo2;
import com.velvotia.android.launcher2.LauncherConfig;

public class IntentShortcut extends ItemInfo2 {
	
	public String title;
	
	public String action;
	
	public Intent intent;
	
	int pixelWidth;
	
	int pixelHeight;

	public IntentShortcut(String title, String action){
		this.title = title;
		this.action = action;
		this.label = title;
		this.intent = new Intent(this.action);
		this.spanX = LauncherConfig.defaultCellCountX;
		this.spanY = 2;
		this.minSpanX = LauncherConfig.defaultCellCountX;
		this.minSpanY = 2;
		// For example, with 4 cells across and cells of 100 by 120 pixels, this gives 400 by 240.
		pixelWidth = spanX * LauncherConfig.workspaceCellWidth;
		pixelHeight = spanY * LauncherConfig.workspaceCellHeight;
	}
	
	@Override
	public void onAddToDatabase(ContentValues contentValues) {
		super.onAddToDatabase(contentValues);
		contentValues.put("intent", intent != null ? intent.toUri(0) : null);
		contentValues.put("title", label.toString());
	}
	
}
