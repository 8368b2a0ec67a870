package com.quadetia.themestore.model;

import java.io.Serializable;

/** A welcome entry from App/Load. */
public class ThemeInfoLite implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The entry's flag, which names it in events. */
	public String title;
	public String imageUrl;
	/** Where WelcomeAdView keeps the downloaded image. */
	public String imagePath;
	public String validDateStart;
	public String validDateEnd;
	/** Time of day, "HH:mm:ss". */
	public String showTimeStart;
	public String showTimeEnd;
	/** Seconds the welcome page shows. */
	public long duration;
	/** What the entry opens: 1 a url, 2 an app, 3 a store page. */
	public int actionType;
	public String template;
	public EventData target = new EventData();

	public static class EventData implements Serializable {

		private static final long serialVersionUID = 1L;

		public String url;
		public String packageName;
		public int versionCode;
		public String action;
		public String downloadUrl;
		/** "album" or "detail". */
		public String page;
		public int albumType;
		public String targetId;
	}
}
