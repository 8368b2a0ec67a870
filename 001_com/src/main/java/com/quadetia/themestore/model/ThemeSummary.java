package com.quadetia.themestore.model;

import java.io.Serializable;

/** The newest app version from App/App/checkNew. */
public class ThemeSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String summary;
	public String category;
	public String author;
	public String thumbUrl;
	public String packageName;
	public String date;
	public int version;
	public String localPath;
}
