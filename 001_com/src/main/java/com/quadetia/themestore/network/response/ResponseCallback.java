package com.quadetia.themestore.network.response;

/**
 * Callback of one request made through HttpClient2. Every method is called on the main thread:
 * onStart first, then onLoading while a download runs (when progress is on, at most once per rate
 * milliseconds), then either onSuccess or onFailure.
 *
 * @param <T> String for get/post, File for download
 */
public abstract class ResponseCallback<T> {
	private boolean progress = true;
	private int rate = 1000;

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	/**
	 * @param progress whether onLoading is called
	 * @param rate     the least time between two onLoading calls, in milliseconds
	 */
	public ResponseCallback<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * @param errorNo the HTTP status code, or 0 when no answer came
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
