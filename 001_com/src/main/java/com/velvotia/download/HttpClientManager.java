package com.velvotia.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files on its own threads. The caller holds a SyncResultCallback's monitor, starts the
 * download and waits on the callback; the download thread sets the outcome and notifies it.
 */
public class HttpClientManager {
    private static HttpClientManager instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static synchronized HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    /** The outcome of a download, handed to the threads waiting on this object. */
    public static class SyncResultCallback<T> {
        public boolean succeeded;
        public T result;

        public synchronized void onResult(boolean succeeded, T result) {
            this.succeeded = succeeded;
            this.result = result;
            notifyAll();
        }
    }

    /**
     * Downloads url into path. With resume true a partial file at path is continued from its
     * length; else the file is written anew. The file appears at path only when complete.
     */
    public void downloadFile(final String url, final String path, final boolean resume,
            final SyncResultCallback<File> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                File part = new File(path + ".part");
                boolean ok = false;
                HttpURLConnection conn = null;
                try {
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    if (resume && file.exists() && !part.exists()) {
                        file.renameTo(part);
                    }
                    long offset = resume && part.exists() ? part.length() : 0;
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (offset > 0) {
                        conn.setRequestProperty("Range", "bytes=" + offset + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(part, code == HttpURLConnection.HTTP_PARTIAL);
                        try {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        ok = part.renameTo(file) || (file.delete() && part.renameTo(file));
                    } else if (code == 416 && offset > 0) {
                        // Range not satisfiable: the partial file already holds the whole resource.
                        ok = part.renameTo(file);
                    }
                } catch (Exception e) {
                    ok = false;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (!ok && !resume) {
                    part.delete();
                }
                callback.onResult(ok, ok ? file : null);
            }
        });
    }
}
