package com.quadetia.themestore.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signs request parameters. */
public class SignUtil {

	// The same placeholder secret download.DownloadManager signs its auth_key with.
	private static final String SECRET = "AUTH_KEY_SECRET";

	/** HMAC-SHA1 of the UTF-8 text, as lowercase hex. */
	public static String hmacHex(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(SECRET.getBytes("UTF-8"), "HmacSHA1"));
		byte[] sig = mac.doFinal(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : sig) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
