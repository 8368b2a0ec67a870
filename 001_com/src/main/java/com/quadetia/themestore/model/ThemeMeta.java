package com.quadetia.themestore.model;

import java.io.Serializable;

/** A search hot word from App/Search/hotword. */
public class ThemeMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	public int mtype;
	public String cpId;
	public int weight;
	public int choice;
	public String hotword;
}
