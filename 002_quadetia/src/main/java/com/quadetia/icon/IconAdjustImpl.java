package com.quadetia.icon;

import com.quadetia.lockscreen.load.LockscreenServiceImpl;

/**
 * The implementation LockscreenService loads for the icon-adjust flag: the same engine and
 * handlers as the lockscreen, whose icon states the host's touches apply.
 */
public final class IconAdjustImpl extends LockscreenServiceImpl {
}
