package com.velvotia.framework.pub;

/**
 * The dex to load: its file, its version number and its folder.
 */
public class LoadDexInfo
{
	public String path;
	public String version;
	public String dirPath;

	@Override
	public String toString()
	{
		return "LoadDexInfo[path=" + path + ", version=" + version + ", dirPath=" + dirPath + "]";
	}
}
