package com.quadetia.themestore.model;

import java.io.Serializable;

/** A banner, label or ad slot of the online pages. */
public class BannerItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String key;
	public String id;
	public String name;
	public String intro;
	public int mtype;
	public int album;
	public int istop;
	public String url;
	public String turl;
	public int h5;
	public String h5Url;
	public boolean adOverride = true;
	public String title;
	public String description;
	public String coverUrl;
	public String imageUrl;
	public String linkUrl;
	public boolean isAd;
	public Object nativeAd;
	public String resourceId;
}
