package com.velvotia.framework.lockscreen.common;

import android.content.Context;

import com.velvotia.framework.cfg.FrameworkCfg;
import com.velvotia.framework.util.FileUtil;
import com.velvotia.framework.util.LogEx;
import com.velvotia.framework.util.ThemeAndDexUtils;

import java.io.File;

/**
 * Applies a lockscreen zip to the framework's lockscreen folder, or clears it.
 */
public class Lockscreen
{
	private static final String TAG = "Lockscreen";

	public static boolean applyLockscreen(Context context, String path, String name)
	{
		boolean result = ThemeAndDexUtils.applyLockscreen(context, new File(path));
		LogEx.getInstance().d(TAG, "applyLockscreen " + name + ": " + result);
		return result;
	}

	public static void disableLockscreen(Context context)
	{
		FileUtil.deleteFile(FrameworkCfg.getDirGetter().getDir(context, "lockscreen"));
	}
}
