package com.quadetia.themestore.model;

/** A lockscreen (mtype 2, JSON "keyguards"). */
public class OnlineThemeSet extends ThemeSet {

	private static final long serialVersionUID = 1L;
}
