package com.quadetia.ads.manager;

import android.content.Context;

import com.quadetia.ads.cfg.Cfg;
import com.quadetia.ads.citycode.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK core: set up by ZkSDK.init and ended by ZkSDK.destroy. track sends an ad's tracking URL
 * (impression, click) in the background. A URL that was sent, or is being sent, is not sent again,
 * so the retries of RefreshHandler reach the server only with the URLs that failed.
 */
public class AdManager {
    static final String TAG = "AdManager";

    private static AdManager instance = null;

    Context context;
    String channel;
    private ExecutorService executor;
    private final HashSet<String> tracked = new HashSet<String>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public synchronized void init(Context context, String channel) {
        this.context = context;
        this.channel = channel;
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void destroy() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public synchronized void track(final String url) {
        if (executor == null || !tracked.add(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(Cfg.connectTimeout);
                    conn.setReadTimeout(Cfg.connectTimeout);
                    sent = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, "track failed: " + url + " " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (!sent) {
                    synchronized (AdManager.this) {
                        tracked.remove(url);
                    }
                }
            }
        });
    }
}
