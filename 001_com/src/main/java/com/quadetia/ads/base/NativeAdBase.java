/*
 * Describes a native ad as a single interface: its text and image assets, view registration for
 * interaction, image loading into a Drawee view, and access to the wrapped object through
 * getObject.
 */
package com.quadetia.ads.base;

import android.view.View;

import com.facebook.drawee.view.DraweeView;

public interface NativeAdBase extends AdBase {

    void setAdListener(AdListenerBase adListener);

    String getAdTitle();

    String getAdSocialContext();

    String getAdBody();

    ImageBase getAdCoverImage();

    ImageBase getAdIcon();

    String getAdCallToAction();

    void registerViewForInteraction(View view);

    void registerViewForInteraction(View clickView, View... listView);

    void unregisterView();

    void downloadAndDisplayImage(ImageBase imageBase, DraweeView imageView);

    void requestAdCoverImageSize(int width, int height);

    void adShowing(boolean b);

    Object getObject();
}
