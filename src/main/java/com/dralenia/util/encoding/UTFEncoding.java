/*
 * Builds a String from the chars as given, with no byte decoding involved.
 */
package com.dralenia.util.encoding;

public final class UTFEncoding {

	private UTFEncoding() {
	}

	public static String decodeChars(char[] chars) {
		return new String(chars);
	}
}
