package com.quadetia.apk;

import android.util.Log;

/**
 * The lockscreen's log.
 */
public final class Logger
{
	private static final String TAG = "Lockscreen";

	private static final Logger instance = new Logger();

	public static Logger getInstance()
	{
		return instance;
	}

	public void log(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public void log(String msg)
	{
		Log.d(TAG, msg);
	}
}
