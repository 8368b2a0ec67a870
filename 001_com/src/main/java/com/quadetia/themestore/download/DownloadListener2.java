package com.quadetia.themestore.download;

public interface DownloadListener2 {
	
	// Listeners of this type are told about every state change.
	public static final int TYPE_ALL = 1;
	// Listeners of this type are told only about successful completions.
	public static final int TYPE_PARTIAL = 2;
	
	int getType();

    /**
     * Invoked when a download's state changes.
     *
     * @param downloadInfo the DownloadInfo that has undergone a
     *  state change
     */
    void onStateChanged(DownloadInfo downloadInfo);
}
