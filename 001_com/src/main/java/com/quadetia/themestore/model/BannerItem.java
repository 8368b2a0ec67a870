package com.quadetia.themestore.model;

import com.quadetia.ads.base.NativeAdBase;
import com.xinmei.adsdk.nativeads.NativeAd;

import java.io.Serializable;

/** A banner, label or ad slot of the online pages. */
public class BannerItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The banner's identity ("default" for the placeholder); ThemeDataStore.findBanner's key. */
	public String id;
	public String title;
	public String description;
	/** The item type the banner opens: 0 themes, 1 wallpapers, 4 fonts. */
	public int mode;
	public int album;
	public int istop;
	public String imageUrl;
	public String turl;
	/** 1: linkUrl opens in a web page. */
	public int linkType;
	public String linkUrl;
	public boolean adOverride = true;
	public int style;
	public int placement;
	public int bannerType;
	public String packageName;
	public int price;
	public int downloadCount;
	public int resourceType;
	public int resourceId;
	public int position;
	public boolean viewReported;
	public boolean isNativeAd;
	public transient NativeAdBase nativeAd;
	public boolean isKoalaAd;
	public transient NativeAd koalaAd;
}
