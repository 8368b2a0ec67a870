package com.velvotia.framework.dirgetter;

import android.content.Context;

import java.io.File;

/**
 * Folders on external storage, Android/data/<package>/files/<name>, readable while testing.
 */
public class StorageDirGetter implements DirGetter
{
	@Override
	public File getDir(Context context, String name)
	{
		return context.getExternalFilesDir(name);
	}
}
