package com.quadetia.themestore.model;

/** A font (mtype 4). */
public class LocalItem extends ResourceItem {

	private static final long serialVersionUID = 1L;

	public String cachePath;
	public String thumbPath;
	public String installPath;
	public String signature;
	public String sourceDir;
}
