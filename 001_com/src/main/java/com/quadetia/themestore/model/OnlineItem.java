package com.quadetia.themestore.model;

import java.io.Serializable;

/** A modal of the open page (App/Open/modal). */
public class OnlineItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String coverUrl;
	public long startTime;
	public long endTime;
	public String tagLine;
	public String shareUrl;
	public String onlineUrl;
}
