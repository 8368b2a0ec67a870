package com.quadetia.themestore.model;

/** An icon pack (mtype 3). */
public class LocalThemeSet extends ThemeSet {

	private static final long serialVersionUID = 1L;
}
