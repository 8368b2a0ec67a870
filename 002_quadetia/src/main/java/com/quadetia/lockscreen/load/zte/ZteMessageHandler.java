/*
 * Overrides one unlock hook to log a line and always answer false, whatever the intent holds.
 */
package com.quadetia.lockscreen.load.zte;

import android.content.Intent;

import com.quadetia.lockscreen.load.BaseMsgHandler;
import com.quadetia.apk.Logger;

public final class ZteMessageHandler extends BaseMsgHandler {
	@Override
	public boolean ifUnlockWhileUnLockWithStartActivity(Intent intent) {
		Logger.getInstance().log("zte ifUnlockWhileUnLockWithStartActivity");
		return false;
	}
}
