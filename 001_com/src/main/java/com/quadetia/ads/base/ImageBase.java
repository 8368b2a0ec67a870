package com.quadetia.ads.base;

/**
 * An ad image; getObject returns the wrapped SDK image, or the image itself.
 */
public interface ImageBase {

    String getUrl();

    int getWidth();

    int getHeight();

    Object getObject();
}
