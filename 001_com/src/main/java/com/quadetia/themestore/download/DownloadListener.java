/*
 * Callback that receives a task's DownloadInfo on progress and a plain call on completion.
 */
package com.quadetia.themestore.download;

/**
 * 下载的监听者
 */
public interface DownloadListener {
	public void onProgress(DownloadInfo info);
	public void onFinished();
}
