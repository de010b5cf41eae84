/*
 * Delegates to java.util.Base64 without line wrapping; decode reports malformed text, such as a
 * bad character or length, as a checked IOException.
 */
package com.dralenia.util.encoding;

import java.io.IOException;

/**
 * Standard base64.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) throws IOException {
		try {
			return java.util.Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
