package com.quadetia.themestore.model;

import java.io.Serializable;

/** A block of the open page (App/Open/block). */
public class WallpaperItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageUrl;
	public String caption;
	public String linkUrl;
	public String source;
	public String headline;
}
