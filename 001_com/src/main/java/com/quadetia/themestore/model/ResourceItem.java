package com.quadetia.themestore.model;

import java.io.File;
import java.io.Serializable;

/**
 * One store item as StoreApi.parseItem fills it; the subclasses are the item types.
 * progress: 0 read, 1 new, 8 local/downloaded, 16 applied, 32 hot.
 */
public class ResourceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String themeId;
	public String name;
	public String packageName;
	public String versionName;
	public String tempPath;
	public String backupPath;
	public String iconPath;
	public String previewPath;
	public String author;
	public String description;
	public String localPath;
	public int versionCode;
	public int width;
	public int height;
	public int state;
	public int progress;
	public boolean isNew;
	public boolean selected;
	public File file;
	public boolean isPaid;
}
