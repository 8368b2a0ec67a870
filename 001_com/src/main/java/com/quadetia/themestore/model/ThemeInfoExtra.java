package com.quadetia.themestore.model;

/** A push notification entry from App/Load?type=1. */
public class ThemeInfoExtra extends ThemeInfoLite {

	private static final long serialVersionUID = 1L;

	public String content;
	public String adIcon;
	public long delay;
	/** 0 opens the url in a browser, else in H5Activity. */
	public int h5Type = 1;
}
