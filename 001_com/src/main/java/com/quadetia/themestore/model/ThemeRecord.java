package com.quadetia.themestore.model;

import java.io.Serializable;

/** A label (category) of the store, from App/Labelist. */
public class ThemeRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String content;
	public String createTime;
	public int special;
	public int likes;
	public String insertTime;
}
