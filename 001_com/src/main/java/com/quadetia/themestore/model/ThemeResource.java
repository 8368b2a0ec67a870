package com.quadetia.themestore.model;

public class ThemeResource extends ResourceItem {

	private static final long serialVersionUID = 1L;
}
