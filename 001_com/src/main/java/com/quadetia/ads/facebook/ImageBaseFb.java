package com.quadetia.ads.facebook;

import com.facebook.ads.NativeAd;
import com.quadetia.ads.base.ImageBase;

/**
 * Adapts the SDK's NativeAd.Image to ImageBase; getObject returns that image.
 */
public class ImageBaseFb implements ImageBase {
    NativeAd.Image image;

    public ImageBaseFb(NativeAd.Image image) {
        this.image = image;
    }

    @Override
    public String getUrl() {
        return image.getUrl();
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public Object getObject() {
        return image;
    }
}
