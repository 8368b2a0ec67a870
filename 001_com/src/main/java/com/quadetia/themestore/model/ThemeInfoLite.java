package com.quadetia.themestore.model;

import java.io.Serializable;

/** A welcome entry from App/Load. */
public class ThemeInfoLite implements Serializable {

	private static final long serialVersionUID = 1L;

	public String flag;
	public String imageUrl;
	public String validDateStart;
	public String validDateEnd;
	public String showTimeStart;
	public String showTimeEnd;
	public long timeout;
	public int event;
	public String template;
	public EventData eventData = new EventData();

	/** What the entry opens: 1 a url, 2 an app, 3 a store page. */
	public static class EventData implements Serializable {

		private static final long serialVersionUID = 1L;

		public String url;
		public String packageName;
		public int version;
		public String intent;
		public String apkUrl;
		public String mode;
		public int mtype;
		public String code;
	}
}
