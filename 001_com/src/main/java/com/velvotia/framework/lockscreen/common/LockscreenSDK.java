package com.velvotia.framework.lockscreen.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.velvotia.framework.cfg.FrameworkCfg;
import com.velvotia.framework.pub.LoadDexInfo;
import com.velvotia.framework.util.LogEx;
import com.velvotia.framework.util.ThemeAndDexUtils;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * Runs the lockscreen service implementation that comes in the lockscreen dex: LockService hands
 * it its onCreate, onStartCommand and onDestroy. Without the dex the service only stays started.
 */
public class LockscreenSDK
{
	private static final String TAG = "LockscreenSDK";
	private static Object impl;

	public static void checkDexClassLoader(Context context, String dexDirName, String className)
	{
		if (impl != null)
		{
			return;
		}
		try
		{
			LoadDexInfo info = ThemeAndDexUtils.getLoadDexPath(context);
			info.dirPath = new File(info.path).getParent();
			FrameworkCfg.setLoadDexInfo(info);
			String outDir = FrameworkCfg.getDirGetter().getDir(context, dexDirName).getAbsolutePath();
			DexClassLoader loader = new DexClassLoader(info.path, outDir, info.dirPath, context.getClassLoader());
			impl = loader.loadClass(className).getDeclaredConstructor().newInstance();
		}
		catch (Throwable e)
		{
			LogEx.getInstance().e(TAG, "no " + className + ": " + e);
		}
	}

	public static void serviceOnCreate(String channel, Service service)
	{
		call("onCreate", new Class<?>[] {String.class, Service.class}, channel, service);
	}

	public static int serviceOnStartCommand(Intent intent, int flags, int startId)
	{
		Object r = call("onStartCommand", new Class<?>[] {Intent.class, int.class, int.class}, intent, flags, startId);
		return r instanceof Integer ? (Integer) r : Service.START_STICKY;
	}

	public static void serviceOnDestroy()
	{
		call("onDestroy", new Class<?>[0]);
	}

	private static Object call(String name, Class<?>[] types, Object... args)
	{
		if (impl == null)
		{
			return null;
		}
		try
		{
			return impl.getClass().getMethod(name, types).invoke(impl, args);
		}
		catch (Exception e)
		{
			LogEx.getInstance().e(TAG, name + " failed: " + e);
			return null;
		}
	}
}
