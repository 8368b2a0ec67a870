package com.zenlalio.android.appupgradeself.upgrade;

import android.content.Context;

/**
 * SDK的界面资源按名字在应用的包里查找（type: layout、id、string...），找不到时返回0
 */
public class SDKResource {

	public static int getIdByReName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
