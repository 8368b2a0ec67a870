package com.quadetia.themestore.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class ThemeSet extends ResourceItem {

	private static final long serialVersionUID = 1L;

	public String themeName;
	public String themeIcon;
	public String themeDescription;
	public String themeAuthor;
	public String themeVersion;
	public ArrayList<String> onlineWallpapers = new ArrayList<String>();

	public String onlinePath;
	public String localPath2;
	public ArrayList<String> localWallpapers = new ArrayList<String>();
	public ArrayList<String> extraWallpapers = new ArrayList<String>();
	public boolean isDownloaded;
	public boolean isDefault;
	public String themeCategory;
	public int themeCount;

	public OnlineThemeSet toOnline() {
		return copyTo(new OnlineThemeSet());
	}

	public LocalThemeSet toLocal() {
		return copyTo(new LocalThemeSet());
	}

	// Copies every field this theme holds into the other form of the same theme.
	private <T extends ThemeSet> T copyTo(T target) {
		for (Class<?> c = ThemeSet.class; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) continue;
				try {
					f.setAccessible(true);
					Object value = f.get(this);
					// Lists are copied, so clearing one form's previews leaves the other's.
					if (value instanceof ArrayList) value = new ArrayList<Object>((ArrayList<?>) value);
					f.set(target, value);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return target;
	}
}
