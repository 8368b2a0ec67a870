/*
 * Describes a fixed 4x2 workspace item that launches an Intent built from an action string. On
 * save it adds the Intent's URI form and the label to whatever the base class writes.
 */
package com.velvotia.android.launcher2.items;

import android.content.ContentValues;
import android.content.Intent;

import com.velvotia.android.launcher2.ItemInfo2;

public class ActionShortcut extends ItemInfo2 {
	
	public String title;
	
	public String action;
	
	public Intent intent;
	
	int pixelWidth;
	
	int pixelHeight;

	public ActionShortcut(String title, String action){
		this.title = title;
		this.action = action;
		this.label = title;
		this.intent = new Intent(this.action);
		this.spanX = 4;
		this.spanY = 2;
		this.minSpanX = 4;
		this.minSpanY = 2;
		pixelWidth = 712;
		pixelHeight = 712;
	}
	
	@Override
	public void onAddToDatabase(ContentValues contentValues) {
		super.onAddToDatabase(contentValues);
		contentValues.put("intent", intent != null ? intent.toUri(0) : null);
		// The label comes from the constructor's title, so a null title throws here.
		contentValues.put("title", label.toString());
	}
	
}
