package com.quadetia.themestore.model;

/** A wallpaper (mtype 1). resultCode holds the flag bits set by ThemeDataStore.setStateFlags. */
public class ThemeStatus extends ResourceItem {

	private static final long serialVersionUID = 1L;

	public String statusText;
	public String errorText;
	public int resultCode;
}
