package com.quadetia.serviceconversion;

import android.os.Handler;

/**
 * Reports the lockscreen's status to the host through the handler it gave at start: an unlock,
 * with the city of the weather shown.
 */
public final class StatusReporter
{
	public static final int MSG_UNLOCK = 1;

	private static StatusReporter instance;

	private Handler handler;

	private String city;

	public static synchronized StatusReporter getInstance()
	{
		if (instance == null)
			instance = new StatusReporter();
		return instance;
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void notifyUnlock()
	{
		if (handler != null)
			handler.obtainMessage(MSG_UNLOCK, city).sendToTarget();
	}
}
