package com.quadetia.ads.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.DraweeView;
import com.quadetia.ads.base.AdErrorBase;
import com.quadetia.ads.base.AdListenerBase;
import com.quadetia.ads.base.ImageBase;
import com.quadetia.ads.base.NativeAdBase;
import com.quadetia.ads.cfg.Cfg;
import com.quadetia.ads.citycode.Logger;
import com.quadetia.ads.config.AdLoadConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A native ad from the SDK's own ad server (the query of AdLoadConfig with the placement id). Its
 * impression URLs (when first shown) and click URLs (reportClick) are sent by RefreshHandler at
 * the marks of retryQueue until the server has them.
 */
public class RetryScheduler implements NativeAdBase {
    public static final String TAG = "RetryScheduler";

    /**
     * The tracking URLs of this ad; each is sent again at every mark (ms after the first send)
     * until AdManager.track has delivered it.
     */
    static class RetryQueue {
        static final int[] MARKS = {0, 10000, 60000, 300000};
        final ArrayList<String> urls = new ArrayList<String>();

        synchronized ArrayList<String> getPendingUrls(int mark) {
            return new ArrayList<String>(urls);
        }

        int getNextDelay(int mark) {
            for (int m : MARKS) {
                if (m > mark) {
                    return m;
                }
            }
            return -1;
        }
    }

    Context context;
    String placementId;
    String channel = Cfg.channel;
    int coverWidth;
    int coverHeight;
    AdListenerBase listener;
    RetryQueue retryQueue = new RetryQueue();
    final RefreshHandler refreshHandler;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ArrayList<View> registeredViews = new ArrayList<View>();

    String title;
    String body;
    String socialContext;
    String callToAction;
    String clickUrl;
    AdImage icon;
    AdImage cover;
    ArrayList<String> impressionUrls = new ArrayList<String>();
    ArrayList<String> clickUrls = new ArrayList<String>();
    boolean impressed = false;

    public RetryScheduler(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        refreshHandler = new RefreshHandler(this);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void reportClick() {
        sendTracking(clickUrls);
    }

    private void sendTracking(ArrayList<String> urls) {
        if (retryQueue == null || urls.isEmpty()) {
            return;
        }
        synchronized (retryQueue) {
            retryQueue.urls.addAll(urls);
        }
        refreshHandler.removeMessages(0);
        refreshHandler.sendMessage(refreshHandler.obtainMessage(0, 0, 0));
    }

    @Override
    public void loadAd() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("placementId", placementId);
        params.put("count", "1");
        params.put("channel", channel);
        params.put("coverWidth", String.valueOf(coverWidth));
        params.put("coverHeight", String.valueOf(coverHeight));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdErrorBase error;
                try {
                    JSONObject json = AdLoadConfig.getInstance().query(params);
                    JSONArray ads = json.optJSONArray("ads");
                    if (ads != null && ads.length() > 0) {
                        read(ads.getJSONObject(0));
                        error = null;
                    } else if (json.has("errorCode")) {
                        error = (AdError2) AdError2.CREATOR.create(json);
                    } else {
                        error = AdError2.NO_FILL_ERROR;
                    }
                } catch (IOException e) {
                    error = AdError2.NETWORK_ERROR;
                } catch (Exception e) {
                    error = AdError2.SERVER_ERROR;
                }
                final AdErrorBase result = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.getInstance().debug(TAG, "loaded " + placementId + " " + (result == null ? "" : result.getErrorMessage()));
                        if (listener == null) {
                            return;
                        }
                        if (result == null) {
                            listener.onAdLoaded(RetryScheduler.this);
                        } else {
                            listener.onError(RetryScheduler.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * One ad of the answer: {"title","body","socialContext","callToAction","clickUrl",
     * "icon":{image},"cover":{image},"impressionUrls":[...],"clickUrls":[...]}.
     */
    void read(JSONObject ad) {
        title = ad.optString("title");
        body = ad.optString("body");
        socialContext = ad.optString("socialContext");
        callToAction = ad.optString("callToAction");
        clickUrl = ad.optString("clickUrl");
        icon = ad.has("icon") ? (AdImage) AdImage.CREATOR.create(ad.optJSONObject("icon")) : new AdImage();
        cover = ad.has("cover") ? (AdImage) AdImage.CREATOR.create(ad.optJSONObject("cover")) : new AdImage();
        impressionUrls = strings(ad.optJSONArray("impressionUrls"));
        clickUrls = strings(ad.optJSONArray("clickUrls"));
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    @Override
    public void destroy() {
        unregisterView();
        retryQueue = null;
        refreshHandler.removeMessages(0);
        listener = null;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void setAdListener(AdListenerBase adListener) {
        this.listener = adListener;
    }

    @Override
    public String getAdTitle() {
        return title;
    }

    @Override
    public String getAdSocialContext() {
        return socialContext;
    }

    @Override
    public String getAdBody() {
        return body;
    }

    @Override
    public ImageBase getAdCoverImage() {
        return cover;
    }

    @Override
    public ImageBase getAdIcon() {
        return icon;
    }

    @Override
    public String getAdCallToAction() {
        return callToAction;
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, new View[0]);
    }

    /**
     * A tap on any of the views opens the ad's click URL and tells the listener.
     */
    @Override
    public void registerViewForInteraction(View clickView, View... listView) {
        unregisterView();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickUrl != null && clickUrl.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                if (listener != null) {
                    listener.onAdClicked(RetryScheduler.this);
                }
            }
        };
        registeredViews.add(clickView);
        for (View v : listView) {
            registeredViews.add(v);
        }
        for (View v : registeredViews) {
            v.setOnClickListener(click);
        }
    }

    @Override
    public void unregisterView() {
        for (View v : registeredViews) {
            v.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    @Override
    public void downloadAndDisplayImage(ImageBase imageBase, DraweeView imageView) {
        imageView.setController(Fresco.newDraweeControllerBuilder().setUri(imageBase.getUrl()).build());
    }

    @Override
    public void requestAdCoverImageSize(int width, int height) {
        coverWidth = width;
        coverHeight = height;
    }

    /**
     * The first showing of a loaded ad sends its impression URLs.
     */
    @Override
    public void adShowing(boolean showing) {
        if (showing && !impressed && !impressionUrls.isEmpty()) {
            impressed = true;
            sendTracking(impressionUrls);
        }
    }

    @Override
    public Object getObject() {
        return this;
    }
}
