/*
 * Describes one item to download: its category type, display name, source url, remote id, optional
 * subfolder and several catalog fields, and carries them between components as a Parcelable.
 * getTempPath and the static buildTempPath turn the type and a name into the temporary file path
 * for the download. Both ask StoreUtil for the category directory under a base directory and for a
 * file path built from the name, then append .tmp. childPath keeps each joined name inside its
 * category directory. The parcel constructor and writeToParcel must handle the fields in the same
 * order.
 */
package com.quadetia.themestore.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadetia.themestore.util.ThemeConstants;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** 
 * 下载任务的组成部分
 */
public class DownloadEntry implements Parcelable {
	/**
	 * Values for type. getTempPath handles 1, 2, 6, 7, 8, 11, 12 and 13 in their own branches; any
	 * other value, including 3, 4, 5 and 9, falls to the branch that names the file after the md5
	 * of url.
	 */
	public static final int TYPE_THEME = 1;
	public static final int TYPE_APK = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_USER_THEME = 5;
	public static final int TYPE_RINGTONE = 6;
	public static final int TYPE_NOTIFICATION_SOUND = 7;
	public static final int TYPE_FONT = 8;
	public static final int TYPE_LOCKSCREEN = 9;
	public static final int TYPE_LIVE_WALLPAPER = 11;
	public static final int TYPE_RINGTONE_FOLDER = 12;
	public static final int TYPE_ALARM = 13;
	
	/**
	 * Appended after the path that StoreUtil.uniqueFilePath returns, after any extension it was
	 * given.
	 */
	public static final String TEMP_SUFFIX = ".tmp";
	public static final int STATE_NONE = 0;
	public static final int STATE_SET = 1;
	private static final String TAG = DownloadEntry.class.getSimpleName();
	/** 类型 */
	public int type;
	/** 名称 */
	public String name;
	/** 副标题 */
	public String subtitle;
	/** 地址 */
	public String url;
	/** 位置 */
	public int position;
	/** 服务端主题id */
	public String remoteId;
	/** 主题类型 */
	public int themeType;
	/** 锁屏类型 */
	public String lockscreenType;
	/** 频道 */
	public int channel;
	/** 检查码 */
	public String checkCode;
	public String preUrl;
	/** 详情地址 */
	public String detailedUrl;
	public int flags;
	/**
	 * Subfolder name read only by the TYPE_RINGTONE_FOLDER branch of getTempPath; null unless set.
	 */
	public String folder = null;
	public DownloadEntry() {
	}
	public DownloadEntry(int type) {
		this.type = type;
	}
	public DownloadEntry(int type,String folder) {
		this.type = type;
		this.folder=folder;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A field added to one side must
	 * be added at the same position on the other, or every later value lands in the wrong field.
	 */
	public DownloadEntry(Parcel parcel) {
		type = parcel.readInt();
		name = parcel.readString();
		subtitle = parcel.readString();
		url = parcel.readString();
		position = parcel.readInt();
		remoteId = parcel.readString();
		themeType = parcel.readInt();
		lockscreenType = parcel.readString();
		channel = parcel.readInt();
		checkCode = parcel.readString();
		preUrl = parcel.readString();
		detailedUrl = parcel.readString();
		flags = parcel.readInt();
		folder=parcel.readString();
	}

	/**
	 * Uses ThemeConstants.BASE_DIR as the base directory. Themes are named by remoteId, the other
	 * listed types by name, and any remaining type by the md5 of url. Each call goes back to
	 * StoreUtil, and the folder branch may create directories on disk.
	 */
	public String getTempPath() {

		String path=null;
		// Ringtone folders nest one level deeper, as base/category/folder/name, and the folder
		// directory is created first. A null folder makes childPath return a path ending in
		// "/null".
		if (type==TYPE_RINGTONE_FOLDER){
			 path=StoreUtil.ensureCategoryDir(ThemeConstants.BASE_DIR, type);
			 String ff=childPath(path, folder);
			if (!new File(ff).exists()){
				new File(ff).mkdirs();
			}
			 // Empty extension, so the name keeps whatever ending it already has before .tmp is
			 // added.
			 String f=StoreUtil.uniqueFilePath(childPath(ff, name), "") + TEMP_SUFFIX;
			 return f;
		}else
		if (type == TYPE_THEME) {
			path = StoreUtil.ensureCategoryDir(ThemeConstants.BASE_DIR, type);
			// Themes are keyed by remoteId rather than name, and the .theme extension comes before
			// .tmp.
			return StoreUtil.uniqueFilePath(childPath(path, remoteId), ".theme") + TEMP_SUFFIX;
		} else if (type == TYPE_APK) {
			path = StoreUtil.ensureCategoryDir(ThemeConstants.BASE_DIR, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), ".apk") + TEMP_SUFFIX;
		} else if (type == TYPE_RINGTONE) {
			path = StoreUtil.ensureCategoryDir(ThemeConstants.BASE_DIR, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), getExtension(name)) + TEMP_SUFFIX;
		} else if (type == TYPE_NOTIFICATION_SOUND) {
			path = StoreUtil.ensureCategoryDir(ThemeConstants.BASE_DIR, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), getExtension(name)) + TEMP_SUFFIX;
		}  else if (type == TYPE_FONT) {
			path = StoreUtil.ensureCategoryDir(ThemeConstants.BASE_DIR, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), "") + TEMP_SUFFIX;
		} else if (type == TYPE_LIVE_WALLPAPER) {
			path = StoreUtil.ensureCategoryDir(ThemeConstants.BASE_DIR, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), "") + TEMP_SUFFIX;
		} else if (type == TYPE_ALARM) {
			path = StoreUtil.ensureCategoryDir(ThemeConstants.BASE_DIR, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), getExtension(name)) + TEMP_SUFFIX;
		} else {
			path = StoreUtil.ensureCategoryDir(ThemeConstants.BASE_DIR, type);
			// Unlike the other branches, the result has no extension, no .tmp suffix and no
			// uniqueFilePath call, so the same url always maps to the same path.
			return path + "/" + StoreUtil.md5(url);
		}
	}
	/**
	 * Joins dir and child, then compares canonical paths so the result cannot leave dir. For dir
	 * /a and child ../b, the canonical target /b does not start with /a/, so only the last name
	 * segment is kept and the result is /a/b. A null child is returned unchecked as dir plus
	 * "/null". An IOException during canonicalization takes the same last-segment fallback.
	 */
	private static String childPath(String dir, String child) {
		String path = dir + "/" + child;
		if (child == null) {
			return path;
		}
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Adding the separator stops a sibling such as /ab from passing as a child of /a.
			if (target.startsWith(base + File.separator)) {
				return path;
			}
		} catch (IOException e) {
		}
		return dir + "/" + new File(child).getName();
	}
	/**
	 * Returns ".mp3" for a non-null name without that ending, so song becomes song.mp3. Returns ""
	 * for a null name or one already ending in .mp3, so that suffix is not doubled.
	 */
	private static String getExtension(String url) {
		if (url != null && !url.endsWith(".mp3")) {
			return ".mp3";
		}
		return "";
	}
	/**
	 * Same mapping as getTempPath for callers without an entry: baseDir replaces
	 * ThemeConstants.BASE_DIR and themes are named by the name argument. TYPE_LOCKSCREEN gets an
	 * .apk name. There is no ringtone-folder case, so type 12 takes the md5-of-url branch.
	 */
	public static String buildTempPath(String baseDir, int type, String name, String url) {
		String path = null;
		if (type == TYPE_THEME) {
			path = StoreUtil.ensureCategoryDir(baseDir, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), ".theme") + TEMP_SUFFIX;
		} else if (type == TYPE_APK) {
			path = StoreUtil.ensureCategoryDir(baseDir, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), ".apk") + TEMP_SUFFIX;
		} else if (type == TYPE_LOCKSCREEN) {
			path = StoreUtil.ensureCategoryDir(baseDir, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), ".apk") + TEMP_SUFFIX;
		} else if (type == TYPE_RINGTONE) {
			path = StoreUtil.ensureCategoryDir(baseDir, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), getExtension(name)) + TEMP_SUFFIX;
		} else if (type == TYPE_NOTIFICATION_SOUND) {
			path = StoreUtil.ensureCategoryDir(baseDir, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), getExtension(name)) + TEMP_SUFFIX;
		}  else if (type == TYPE_FONT) {
			path = StoreUtil.ensureCategoryDir(baseDir, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), "") + TEMP_SUFFIX;
		} else if (type == TYPE_LIVE_WALLPAPER) {
			path = StoreUtil.ensureCategoryDir(baseDir, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), "") + TEMP_SUFFIX;
		} else if (type == TYPE_ALARM) {
			path = StoreUtil.ensureCategoryDir(baseDir, type);
			return StoreUtil.uniqueFilePath(childPath(path, name), getExtension(name)) + TEMP_SUFFIX;
		} else {
			path = StoreUtil.ensureCategoryDir(baseDir, type);
			return path + "/" + StoreUtil.md5(url);
		}
	}
	/**
	 * Lists most fields one per line; subtitle, flags and folder are left out.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("type = " + type + ",\n");
		buf.append("name = " + name + ",\n");
		buf.append("url = " + url + ",\n");
		buf.append("position = " + position + ",\n");
		buf.append("remoteID = " + remoteId + ",\n");
		buf.append("theme_type = " + themeType + ",\n");
		buf.append("lockscreen_type = " + lockscreenType + ",\n");
		buf.append("channel = " + channel + ",\n");
		buf.append("checkCode = " + checkCode + ",\n");
		buf.append("preUrl = " + preUrl + ",\n");
		buf.append("detailedUrl = " + detailedUrl + ",\n");

		return buf.toString();
	}
	public int getType() {
		return this.type;
	}
	public String getName() {
		return this.name;
	}
	public String getSubtitle() {
		return this.subtitle;
	}
	public String getUrl() {
		return this.url;
	}
	public int getPosition() {
		return this.position;
	}
	public int getThemeType() {
		return this.themeType;
	}
	public String getLockscreenType() {
		return this.lockscreenType;
	}
	/**
	 * Re-decodes the default-charset bytes of name as UTF-8. On Android the default charset is
	 * UTF-8, so the text comes back as it was. A null name throws NullPointerException, which the
	 * catch does not cover.
	 */
	public void setName(String name) {
		try {
			this.name = new String(name.getBytes(), "utf-8");
		} catch (UnsupportedEncodingException e) {

		}
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setUrl(String url) {

		this.url = url;

	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}
	public void setLockscreenType(String lockscreenType) {
		this.lockscreenType = lockscreenType;
	}
	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}
	public String getRemoteId() {
		return this.remoteId;
	}
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	public String getCheckCode() {
		return this.checkCode;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getChannel() {
		return this.channel;
	}
	public void setPreUrl(String preUrl) {
		this.preUrl = preUrl;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public int getFlags() {
		return this.flags;
	}
	public String getFolder() {
		return folder;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	public String getPreUrl() {
		return this.preUrl;
	}
	public void setDetailedUrl(String detailedUrl) {
		this.detailedUrl = detailedUrl;
	}
	public String getDetailedUrl() {
		return this.detailedUrl;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags parameter is Parcelable's write-flags argument and is separate from this.flags,
	 * which is written as an ordinary field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeString(this.name);
		dest.writeString(this.subtitle);
		dest.writeString(this.url);
		dest.writeInt(this.position);
		dest.writeString(this.remoteId);
		dest.writeInt(this.themeType);
		dest.writeString(this.lockscreenType);
		dest.writeInt(this.channel);
		dest.writeString(this.checkCode);
		dest.writeString(this.preUrl);
		dest.writeString(this.detailedUrl);
		dest.writeInt(this.flags);
		dest.writeString(folder);
	}

	/**
	 * Needed for Parcelable unmarshalling; createFromParcel and newArray delegate to the two
	 * helper methods above them.
	 */
	public static final Parcelable.Creator<DownloadEntry> CREATOR
			= new Parcelable.Creator<DownloadEntry>() {


		public DownloadEntry createEntry(Parcel parcel) {
			return new DownloadEntry(parcel);
		}

		public DownloadEntry[] newEntryArray(int size) {
			return new DownloadEntry[size];
		}

		@Override
		public DownloadEntry createFromParcel(Parcel source) {
			return createEntry(source);
		}

		@Override
		public DownloadEntry[] newArray(int size) {
			return newEntryArray(size);
		}

	};
}
