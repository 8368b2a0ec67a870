package com.quadetia.themestore.network.response;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * The store's HTTP client (Apache HttpClient 4): form POSTs, GETs, a synchronous request and
 * resumable file downloads. Requests run on a small pool of worker threads; their callbacks run
 * on the main thread.
 */
@SuppressWarnings("deprecation")
public class HttpClient2 {
	private static HttpClient2 instance = null;

	private final DefaultHttpClient client;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpClient2");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized HttpClient2 getInstance() {
		if (instance == null)
			instance = new HttpClient2();
		return instance;
	}

	private HttpClient2() {
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		manager.setDefaultMaxPerRoute(5);
		client = new DefaultHttpClient(manager);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setCookieStore(CookieStore cookieStore) {
		client.setCookieStore(cookieStore);
	}

	public void setRetryCount(int count) {
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, true));
	}

	public void setTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
	}

	public void setUserAgent(String userAgent) {
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
	}

	public RequestHandle get(String url, RequestParams params, ResponseCallback<?> callback) {
		String query = params == null ? "" : params.toString();
		if (query.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		return send(new HttpGet(url), callback);
	}

	public RequestHandle post(String url, RequestParams params, ResponseCallback<?> callback) {
		return send(buildPost(url, params), callback);
	}

	/**
	 * Posts on the calling thread.
	 *
	 * @return the answer's body, or null when the request failed
	 */
	public Object requestSync(String url, RequestParams params) {
		try {
			return execute(buildPost(url, params));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Downloads url into path. With resume on, an existing file is continued from its length.
	 */
	public RequestHandle download(final String url, final String path, final boolean resume,
			final ResponseCallback<File> callback) {
		final RequestHandle handle = new RequestHandle();
		return start(handle, callback, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return fetch(url, new File(path), resume, handle, callback);
			}
		});
	}

	private File fetch(String url, File file, boolean resume, RequestHandle handle,
			final ResponseCallback<File> callback) throws IOException {
		HttpGet request = new HttpGet(url);
		addHeaders(request);
		long start = resume && file.exists() ? file.length() : 0;
		if (start > 0)
			request.addHeader("RANGE", "bytes=" + start + "-");
		handle.request = request;
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		if (status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
			// Everything is already there.
			EntityUtils.consumeQuietly(entity);
			return file;
		}
		if (status >= 300) {
			EntityUtils.consumeQuietly(entity);
			throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
		}
		boolean append = status == HttpStatus.SC_PARTIAL_CONTENT;
		long current = append ? start : 0;
		final long count = current + entity.getContentLength();
		File parent = file.getParentFile();
		if (parent != null)
			parent.mkdirs();
		InputStream in = entity.getContent();
		FileOutputStream out;
		try {
			out = new FileOutputStream(file, append);
		} catch (IOException e) {
			request.abort();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			long last = 0;
			int n;
			while (!handle.stopped && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (callback != null && callback.isProgress()
						&& (now - last >= callback.getRate() || current == count)) {
					last = now;
					final long done = current;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLoading(count, done);
						}
					});
				}
			}
		} finally {
			out.close();
			if (handle.stopped)
				request.abort();
			in.close();
		}
		return file;
	}

	private HttpPost buildPost(String url, RequestParams params) {
		HttpPost request = new HttpPost(url);
		if (params != null)
			request.setEntity(new StringEntity(params.toString(),
					ContentType.APPLICATION_FORM_URLENCODED));
		return request;
	}

	private void addHeaders(HttpRequestBase request) {
		for (Map.Entry<String, String> header : headers.entrySet())
			request.addHeader(header.getKey(), header.getValue());
	}

	private String execute(HttpRequestBase request) throws IOException {
		addHeaders(request);
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (status >= 300)
			throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
		return body;
	}

	private RequestHandle send(final HttpRequestBase request, final ResponseCallback<?> callback) {
		RequestHandle handle = new RequestHandle();
		handle.request = request;
		return start(handle, callback, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return execute(request);
			}
		});
	}

	/** Tells the callback onStart, then runs work on a worker and tells its result or failure. */
	private RequestHandle start(final RequestHandle handle, final ResponseCallback<?> callback,
			final Callable<Object> work) {
		post(callback, new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		handle.future = executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					Object result = work.call();
					if (!handle.stopped)
						success(callback, result);
				} catch (Throwable e) {
					if (!handle.stopped)
						failure(callback, e);
				}
			}
		});
		return handle;
	}

	@SuppressWarnings("unchecked")
	private void success(final ResponseCallback<?> callback, final Object result) {
		post(callback, new Runnable() {
			@Override
			public void run() {
				((ResponseCallback<Object>) callback).onSuccess(result);
			}
		});
	}

	private void failure(final ResponseCallback<?> callback, final Throwable e) {
		final int errorNo = e instanceof HttpResponseException
				? ((HttpResponseException) e).getStatusCode() : 0;
		post(callback, new Runnable() {
			@Override
			public void run() {
				callback.onFailure(e, errorNo, e.getMessage());
			}
		});
	}

	private void post(ResponseCallback<?> callback, Runnable runnable) {
		if (callback != null)
			mainHandler.post(runnable);
	}
}
