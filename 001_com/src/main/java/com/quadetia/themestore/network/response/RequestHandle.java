package com.quadetia.themestore.network.response;

import java.util.concurrent.Future;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * A running request of HttpClient2; stop() ends it. A stopped download keeps what it wrote, so a
 * later download of the same path with resume on goes on from there.
 */
public class RequestHandle {
	volatile boolean stopped = false;
	volatile HttpRequestBase request = null;
	Future<?> future = null;

	public void stop() {
		stopped = true;
		HttpRequestBase r = request;
		if (r != null)
			r.abort();
		if (future != null)
			future.cancel(true);
	}

	public boolean isStopped() {
		return stopped;
	}
}
