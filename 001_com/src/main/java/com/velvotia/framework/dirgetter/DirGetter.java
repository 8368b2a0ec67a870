package com.velvotia.framework.dirgetter;

import android.content.Context;

import java.io.File;

/**
 * Gives the folder the framework keeps a kind of file in ("lockscreen", "wallpaper", "update",
 * "apk", dex output folders).
 */
public interface DirGetter
{
	File getDir(Context context, String name);
}
