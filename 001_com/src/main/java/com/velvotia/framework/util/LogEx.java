package com.velvotia.framework.util;

import android.util.Log;

import com.velvotia.framework.cfg.FrameworkCfg;

/**
 * The framework's logger; a message without a tag goes under FrameworkCfg's app tag.
 */
public class LogEx
{
	private static final LogEx instance = new LogEx();

	public static LogEx getInstance()
	{
		return instance;
	}

	public void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public void i(String msg)
	{
		Log.i(FrameworkCfg.getAppTag(), msg);
	}

	public void e(String tag, String msg)
	{
		Log.e(tag, msg);
	}
}
