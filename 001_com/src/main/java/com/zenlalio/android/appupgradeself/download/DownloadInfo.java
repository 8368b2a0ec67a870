package com.zenlalio.android.appupgradeself.download;

public class DownloadInfo {

	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_FAILED = 3;

	private DownloadItem downloadItem;
	private int downloadStatus;
	private long downloadedSize;
	private String destination;

	public DownloadInfo(DownloadItem downloadItem, int downloadStatus, long downloadedSize, String destination) {
		this.downloadItem = downloadItem;
		this.downloadStatus = downloadStatus;
		this.downloadedSize = downloadedSize;
		this.destination = destination;
	}

	public DownloadItem getDownloadItem() {
		return downloadItem;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public String getDestination() {
		return destination;
	}

	public static boolean isStatusSuccess(int status) {
		return status == STATUS_SUCCESS;
	}
}
