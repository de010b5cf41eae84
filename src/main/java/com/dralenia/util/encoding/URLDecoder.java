/*
 * Wraps java.net.URLDecoder, which also turns '+' into a space; the one-argument form uses UTF-8,
 * and the other throws on an unknown charset name.
 */
package com.dralenia.util.encoding;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public final class URLDecoder {

	private URLDecoder() {
	}

	public static String decode(String text) {
		return java.net.URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	public static String decode(String text, String charset) throws UnsupportedEncodingException {
		return java.net.URLDecoder.decode(text, charset);
	}
}
