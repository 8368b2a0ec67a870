/*
 * Presents up to two native ad sources, a primary and an optional secondary, as one NativeAdBase.
 * The load mode from AdLoadConfig decides which of RetryScheduler and NativeAdFb is primary, and
 * this object listens to both. Content, view and load calls go to the current source, which moves
 * from the primary to the secondary when the primary reports an error. Callbacks are logged and
 * passed on to the caller's listener until destroy clears it.
 */
package com.quadetia.ads.zk;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.DraweeView;
import com.quadetia.ads.base.AdErrorBase;
import com.quadetia.ads.base.AdListenerBase;
import com.quadetia.ads.base.ImageBase;
import com.quadetia.ads.base.NativeAdBase;
import com.quadetia.ads.citycode.Logger;
import com.quadetia.ads.cfg.Cfg;
import com.quadetia.ads.config.AdLoadConfig;
import com.quadetia.ads.data.RetryScheduler;
import com.quadetia.ads.facebook.NativeAdFb;

public final class NativeAdZk implements AdListenerBase, NativeAdBase {

    public static final String TAG = "NativeAdZk";
    Context mContext;
    String mPlacementId;

    // 配置相关
    String mChannel = Cfg.channel;
    String mLoadMode = Cfg.adLoadMode;

    AdListenerBase mListener;

    /**
     * Content and view calls are forwarded to this source. It is set to mNativeAd1 at construction
     * and changed only in onError, never back.
     */
    NativeAdBase mCurNativeAd;
    NativeAdBase mNativeAd1;
    /**
     * This is null when there is no fallback, as in zkOnly mode or with the single-ad constructor.
     */
    NativeAdBase mNativeAd2;

    /**
     * Wraps an existing ad as the only source, so any error goes straight to the listener; no
     * channel is pushed to it here.
     */
    NativeAdZk(Context context, String placementId, NativeAdBase nativeAd) {
        mContext = context;
        mPlacementId = placementId;
        mNativeAd1 = nativeAd;
        mCurNativeAd = mNativeAd1;
        nativeAd.setAdListener(this);
    }

    public NativeAdZk(Context context, String placementId, String loadMode) {
        mContext = context;
        mPlacementId = placementId;

        // 决定加载方式
        mLoadMode = AdLoadConfig.getInstance().getLoadMode(placementId, loadMode);

        // A resolved mode of "zkFirst" tries RetryScheduler then NativeAdFb, and "zkOnly" uses
        // RetryScheduler with no fallback. Any other value, null included, tries NativeAdFb then
        // RetryScheduler.
        if ("zkFirst".equals(mLoadMode)) {
            mNativeAd1 = new RetryScheduler(context, placementId);
            mNativeAd2 = new NativeAdFb(context, placementId);
        } else if ("zkOnly".equals(mLoadMode)) {
            mNativeAd1 = new RetryScheduler(context, placementId);
        } else {
            mNativeAd1 = new NativeAdFb(context, placementId);
            mNativeAd2 = new RetryScheduler(context, placementId);
        }

        mCurNativeAd = mNativeAd1;

        mNativeAd1.setAdListener(this);
        if (null != mNativeAd2) {
            mNativeAd2.setAdListener(this);
        }

        // Pushes the default channel from Cfg into whichever sources are RetryScheduler instances.
        setChannel(mChannel);
    }

    public NativeAdZk(Context context, String placementId) {
        this(context, placementId, Cfg.adLoadMode);
    }

    @Override
    public Object getObject() {
        // Returns the current source object rather than an underlying SDK ad, so once the fallback
        // has taken over, callers receive the secondary.
        return mCurNativeAd;
    }

    @Override
    public void setAdListener(AdListenerBase listener) {
        mListener = listener;
    }

    @Override
    public void requestAdCoverImageSize(int width, int height) {
        // Both sources get the size so that a fallback load uses the same cover dimensions.
        mNativeAd1.requestAdCoverImageSize(width,height);
        if (null != mNativeAd2) {
            mNativeAd2.requestAdCoverImageSize(width,height);
        }
    }

    @Override
    public String getAdSocialContext() {
        return mCurNativeAd.getAdSocialContext();
    }

    @Override
    public String getAdCallToAction() {
        return mCurNativeAd.getAdCallToAction();
    }

    @Override
    public String getAdTitle() {
        return mCurNativeAd.getAdTitle();
    }

    @Override
    public String getAdBody() {
        return mCurNativeAd.getAdBody();
    }

    @Override
    public ImageBase getAdIcon() {
        return mCurNativeAd.getAdIcon();
    }

    @Override
    public ImageBase getAdCoverImage() {
        return mCurNativeAd.getAdCoverImage();
    }

    @Override
    public void registerViewForInteraction(View view) {
        mCurNativeAd.registerViewForInteraction(view);
    }

    @Override
    public void registerViewForInteraction(View view, View... views) {
        mCurNativeAd.registerViewForInteraction(view, views);
    }

    @Override
    public void unregisterView() {
        mCurNativeAd.unregisterView();
    }

    @Override
    public void downloadAndDisplayImage(ImageBase imageBase, DraweeView draweeView) {
        mCurNativeAd.downloadAndDisplayImage(imageBase, draweeView);
    }

    @Override
    public void adShowing(boolean bget)
    {
        mCurNativeAd.adShowing(bget);
    }

    //////////////////////////////////////////////////////////////
    // Zk SDK interface
    public void setChannel(String channel) {
        mChannel = channel;
        if (null != mNativeAd1 && mNativeAd1 instanceof RetryScheduler) {
            ((RetryScheduler) mNativeAd1).setChannel(channel);
        }

        if (null != mNativeAd2 && mNativeAd2 instanceof RetryScheduler) {
            ((RetryScheduler) mNativeAd2).setChannel(channel);
        }
    }

    void adClicked() {
        // Only RetryScheduler sources report clicks this way; a NativeAdFb source gets nothing
        // here.
        if (mCurNativeAd instanceof RetryScheduler) {
            ((RetryScheduler) mCurNativeAd).reportClick();
        }
    }

    @Override
    public void loadAd() {
        // Only the current source is loaded. After a fallback, a later loadAd goes to the
        // secondary.
        mCurNativeAd.loadAd();
    }

    @Override
    public void destroy() {
        mNativeAd1.destroy();
        if (null != mNativeAd2) {
            mNativeAd2.destroy();
        }

        // With the listener cleared, callbacks that arrive afterwards are still logged but not
        // passed on.
        mListener = null;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    @Override
    public void onError(NativeAdBase ad, AdErrorBase error) {
        Logger.getInstance().debug(TAG, "onError-");
        Logger.getInstance().debug(TAG, " PlacementId == " + ad.getPlacementId());
        Logger.getInstance().debug(TAG, error.getErrorCode() + " " + error.getErrorMessage());

        // Fall back to the secondary ad source once before reporting the error
        if (mCurNativeAd == mNativeAd1 && mNativeAd2 != null) {
            // When the primary fails while current, the secondary becomes current and starts
            // loading, and the caller is told nothing. If the secondary then fails, current no
            // longer equals mNativeAd1, so that error reaches the listener.
            mCurNativeAd = mNativeAd2;
            mCurNativeAd.loadAd();
        } else {
            if (null != mListener) {
                mListener.onError(ad, error);
            }
        }
    }

    @Override
    public void onAdLoaded(NativeAdBase ad) {
        // Ad successfully loaded
        Logger.getInstance().debug(TAG, "onAdLoaded-");
        Logger.getInstance().debug(TAG, " PlacementId == " + ad.getPlacementId());
        if (null != mListener) {
            // The listener receives the source that loaded, not this wrapper.
            mListener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdClicked(NativeAdBase ad) {
        Logger.getInstance().debug(TAG, "onAdClicked-");
        Logger.getInstance().debug(TAG, " PlacementId == " + ad.getPlacementId());
        // The click is reported to the source before the listener hears of it.
        adClicked();
        if (null != mListener) {
            mListener.onAdClicked(ad);
        }
    }
}
