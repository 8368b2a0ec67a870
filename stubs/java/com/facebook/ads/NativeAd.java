/*
 * Stand-in for Facebook Audience Network (com.facebook.ads.NativeAd). It loads no ads: loadAd
 * answers the listener on the main thread with AdError.NO_FILL, so the project's fallback paths
 * run. The ad's texts and images stay null. Only the members this project calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    /** An ad image: its URL and size. */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    @Override
    public void destroy() {
        adListener = null;
        unregisterView();
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    /** Shows nothing when there is no image; the stand-in fetches no image itself. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image == null && imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
