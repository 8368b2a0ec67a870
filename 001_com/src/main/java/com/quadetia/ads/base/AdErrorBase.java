package com.quadetia.ads.base;

/**
 * An ad load error; getObject returns the wrapped SDK error, or the error itself.
 */
public interface AdErrorBase {

    int getErrorCode();

    String getErrorMessage();

    Object getObject();
}
