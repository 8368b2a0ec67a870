package com.velvotia.framework.cfg;

import com.velvotia.framework.dirgetter.DefDirGetter;
import com.velvotia.framework.dirgetter.DirGetter;
import com.velvotia.framework.pub.LoadDexInfo;

/**
 * The framework's settings for this process: channel, log tag, folders and the loaded dex.
 */
public class FrameworkCfg
{
	private static String channel = "";
	private static String appTag = "framework";
	private static DirGetter dirGetter = new DefDirGetter();
	private static LoadDexInfo loadDexInfo;

	public static String getChannel()
	{
		return channel;
	}

	public static void setChannel(String channel)
	{
		FrameworkCfg.channel = channel;
	}

	public static String getAppTag()
	{
		return appTag;
	}

	public static void setAppTag(String appTag)
	{
		FrameworkCfg.appTag = appTag;
	}

	public static DirGetter getDirGetter()
	{
		return dirGetter;
	}

	public static void setDirGetter(DirGetter dirGetter)
	{
		FrameworkCfg.dirGetter = dirGetter;
	}

	public static void setLoadDexInfo(LoadDexInfo loadDexInfo)
	{
		FrameworkCfg.loadDexInfo = loadDexInfo;
	}
}
