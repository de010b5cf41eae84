package com.dralenia.util.encoding;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes '%', '+' (a decoder would read it as a space), spaces, controls and non-ASCII
 * characters (as UTF-8). The URL structure characters (? &amp; = / : #) stay, so a whole URL can be
 * encoded and still be parsed.
 */
public final class URLEncoder {

	private URLEncoder() {
	}

	public static String encode(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= ' ' || c == '%' || c == '+' || c >= 0x7f) {
				sb.append('%').append(String.format("%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
