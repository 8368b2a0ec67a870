package com.quadetia.themestore.analytics.data;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An object that writes its fields to a stream and reads them back in the same order.
 */
public interface Parcelable2 {
	void write(OutputStream out);

	void read(InputStream in);
}
