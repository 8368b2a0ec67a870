package com.quadetia.themestore.channel.zte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadetia.themestore.util.ThemeLog;

public class ZteBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches no branch and is only logged.
		String action = intent.getAction();
		ThemeLog.debug("ZteBroadcastReceiver:" + action);
		// These external apply requests and the wallpaper, lockscreen and icon done actions are
		// received but do nothing.
		if (ZteThemeUtil.ACTION_APPLY_THEME_FROM_EXTERNAL.equals(action)
				|| ZteThemeUtil.ACTION_APPLY_WALLPAPER_FROM_EXTERNAL.equals(action)
				|| ZteThemeUtil.ACTION_APPLY_LOCKSCREEN_FROM_EXTERNAL.equals(action)
				|| ZteThemeUtil.ACTION_APPLY_ICON_FROM_EXTERNAL.equals(action)) {
		    
		} else if (ZteThemeUtil.ACTION_APPLY_THEME_DONE.equals(action)){
		    ThemeLog.debug("ZteBroadcastReceiver:HasReceivetheZTEBroadcast");
            // The theme-done signal is re-sent under this app's own action so other parts of the
            // app can react.
            Intent intent2 = new Intent("com.quadetia.themestore.zte.applythemedone");
            context.sendBroadcast(intent2);
		} else if (ZteThemeUtil.ACTION_APPLY_WALLPAPER_DONE.equals(action)) {
		    
		} else if (ZteThemeUtil.ACTION_APPLY_LOCKSCREEN_DONE.equals(action)) {
		    
		} else if (ZteThemeUtil.ACTION_APPLY_ICON_DONE.equals(action)) {

		}
	}

}
