/*
 * Shows the media of a native ad inside a frame layout by replacing its child with a view suited
 * to the ad's source type. A NativeAdFb gets a Facebook MediaView bound to the wrapped SDK ad. A
 * RetryScheduler gets a Fresco SimpleDraweeView that loads the ad's cover image URL.
 */
package com.quadetia.ads.zk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadetia.ads.base.MediaViewBase;
import com.quadetia.ads.base.NativeAdBase;
import com.quadetia.ads.data.RetryScheduler;
import com.quadetia.ads.facebook.NativeAdFb;

public class MediaViewZK extends FrameLayout implements MediaViewBase {
    View mView;

    public MediaViewZK(Context context) {
        super(context);
    }

    public MediaViewZK(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MediaViewZK(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public void setNativeAd(NativeAdBase ad) {
        if (ad instanceof NativeAdFb) {
            mView = new MediaView(getContext());
            ((MediaView) mView).setNativeAd((NativeAd) ad.getObject());
        } else if (ad instanceof RetryScheduler) {
            mView = new SimpleDraweeView(getContext());
            ((DraweeView) mView).setController(
                    Fresco.newDraweeControllerBuilder()
                            .setUri(ad.getAdCoverImage().getUrl())
                            .build());
        }
        // Clearing the earlier media view first means repeated setNativeAd calls leave a single
        // child. When the ad matches neither type, mView still holds the previous view, which is
        // added again.
        removeAllViews();
        addView(mView);
    }
}
