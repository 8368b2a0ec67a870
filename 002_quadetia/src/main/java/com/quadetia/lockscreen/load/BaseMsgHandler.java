package com.quadetia.lockscreen.load;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quadetia.engine.Engine2;

/**
 * A ROM's handling of the host's messages. init runs the hooks that tie the ROM's services to
 * the engine; a ROM's handler overrides the hooks it has.
 */
public class BaseMsgHandler {
	public static final int MSG_UNLOCK = 1;

	protected Context mContext;

	protected Handler mHandler;

	protected Engine2 mEngineManager;

	public boolean init(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		initLocation();
		setEngineManagerICallAndMmsInterface();
		setWeatherContntProvider();
		return true;
	}

	/**
	 * An unlock message returns whether the ROM's handler did the unlock; other messages null.
	 */
	public Object handleMessage(Message msg) {
		if (msg.what == MSG_UNLOCK) {
			return handleUnlock();
		}
		return null;
	}

	/**
	 * Whether to unlock when the lockscreen starts an activity.
	 */
	public boolean ifUnlockWhileUnLockWithStartActivity(Intent intent) {
		return true;
	}

	protected void initLocation() {
	}

	protected void setEngineManagerICallAndMmsInterface() {
	}

	protected void setWeatherContntProvider() {
	}

	protected boolean handleUnlock() {
		return false;
	}
}
