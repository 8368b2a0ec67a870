package com.quadetia.themestore.model;

/** A push notification entry from App/Load?type=1. */
public class ThemeInfoExtra extends ThemeInfoLite {

	private static final long serialVersionUID = 1L;

	public String id;
	public String content;
	public String adIcon;
	public long delay;
	public int h5Type = 1;
}
