/*
 * Device-specific message handler: it answers message code 12 by forwarding a volume level, wires
 * a call interface and a weather content provider into the engine manager, skips location setup,
 * and reports unlocks.
 */
package com.quadetia.lockscreen.load.vivo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quadetia.lockscreen.load.BaseMsgHandler;
import com.quadetia.serviceconversion.StatusReporter;
import com.quadetia.apk.Logger;

public final class VivoMessageHandler extends BaseMsgHandler {
	private static final String LOG_TAG = "VivoMsgHandler";
 
	private static final int MODE_ZERO = 0;
	private static final int MODE_ONE = 1;

	@Override
	public boolean init(Context context, Handler handler) {
		Logger.getInstance().log(LOG_TAG, "VivoMsgHandler");
		return super.init(context, handler);
	}

	@Override
	public final Object handleMessage(Message msg) {
		// Messages handled here answer true; any other code returns whatever the base handler
		// returns.
		Object result = true;

		switch (msg.what) {
		case 12:
			// msg.obj must be a Double for this cast and its unboxing to succeed.
			sendVolumeChange(msg.arg1, (Double) msg.obj);
			break;
		default:
			result = super.handleMessage(msg);
			break;
		}

		return result;
	}

	/**
	 * 发送音量到lockscreen
	 */
	private static void sendVolumeChange(int mode, double volume) {
		int vol;

		// The cast truncates toward zero, so 7.9 becomes 7.
		vol = (int) volume;

		// Mode 0 is sent with first argument 1 and mode 1 with 2; any other mode sends nothing.
		if (mode == MODE_ZERO) {
			VivoCallAndMmsInterface.getInstance().notifyVolume(1, vol);
		} else if (mode == MODE_ONE) {
			VivoCallAndMmsInterface.getInstance().notifyVolume(2, vol);
		}
	}

	/**
	 * 定位
	 */
	@Override
	protected void initLocation() {
	}

	/**
	 * 设置音量变化接口
	 */
	@Override
	protected void setEngineManagerICallAndMmsInterface() {
		mEngineManager.setCallAndMmsInterface(VivoCallAndMmsInterface.getInstance());
	}

	/**
	 * 设置天气content provider
	 */
	@Override
	protected void setWeatherContntProvider() {
		mEngineManager.registerContentProvider("content://weather/weather",
				WeatherProvider.getInstance());
		WeatherProvider.getInstance().init(mContext);
	}

	/**
	 * handle unlock
	 */
	@Override
	protected boolean handleUnlock() {
		StatusReporter.getInstance().notifyUnlock();
		return true;
	}

}
