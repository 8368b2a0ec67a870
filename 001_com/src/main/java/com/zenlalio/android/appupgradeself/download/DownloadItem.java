package com.zenlalio.android.appupgradeself.download;

/**
 * 下载项：type 1 差分包，2 完整apk；size 为文件应有的大小
 */
public class DownloadItem {

	public long size;
	private int type;
	private String resPathMD5;

	public DownloadItem(int type, long size, String resPathMD5) {
		this.type = type;
		this.size = size;
		this.resPathMD5 = resPathMD5;
	}

	public int getType() {
		return type;
	}

	public String getResPathMD5() {
		return resPathMD5;
	}
}
