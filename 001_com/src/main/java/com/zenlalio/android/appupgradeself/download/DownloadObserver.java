package com.zenlalio.android.appupgradeself.download;

/**
 * 下载状态观察者：下载状态到达observerDownloadStatus()（见DownloadInfo的状态值）后收到onDownloadChanged
 */
public interface DownloadObserver {

	int observerDownloadStatus();

	void onDownloadChanged(DownloadInfo downloadInfo);
}
