package com.quadetia.ads.json;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes an object's state through byte streams.
 */
public interface StreamSerializable {
    void readFromStream(InputStream in);

    void writeToStream(OutputStream out);
}
