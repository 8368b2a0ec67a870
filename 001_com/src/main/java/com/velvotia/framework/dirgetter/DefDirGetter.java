package com.velvotia.framework.dirgetter;

import android.content.Context;

import java.io.File;

/**
 * The app's private folders, app_<name> (the folders ZookingProvider serves).
 */
public class DefDirGetter implements DirGetter
{
	@Override
	public File getDir(Context context, String name)
	{
		return context.getDir(name, Context.MODE_PRIVATE);
	}
}
