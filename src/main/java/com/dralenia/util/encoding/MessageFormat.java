/*
 * Forwards to java.text.MessageFormat, so {0}-style placeholders and single-quote escaping apply.
 */
package com.dralenia.util.encoding;

public final class MessageFormat {

	private MessageFormat() {
	}

	public static String format(String pattern, Object... args) {
		return java.text.MessageFormat.format(pattern, args);
	}
}
