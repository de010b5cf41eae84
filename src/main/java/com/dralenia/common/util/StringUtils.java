package com.dralenia.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String utilities; split and replace take their arguments literally.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Splits at every occurrence of the separator; empty parts are kept.
	 */
	public static String[] split(String text, String separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = text.indexOf(separator, start)) != -1) {
			parts.add(text.substring(start, pos));
			start = pos + separator.length();
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[0]);
	}

	/**
	 * @return the text with every occurrence of what replaced; null for a null text
	 */
	public static String replace(String text, String what, String with) {
		return text == null ? null : text.replace(what, with);
	}

	/**
	 * @return the server address (host and port) of a URL, the key of its certificates and
	 *         commands
	 */
	public static String parseServerAddress(String url) {
		if (url == null) {
			return null;
		}
		String address = url;
		int pos = address.indexOf("://");
		if (pos != -1) {
			address = address.substring(pos + 3);
		}
		for (char end : new char[] { '/', '?', '#' }) {
			pos = address.indexOf(end);
			if (pos != -1) {
				address = address.substring(0, pos);
			}
		}
		pos = address.lastIndexOf('@');
		return pos == -1 ? address : address.substring(pos + 1);
	}

	public static boolean isEmptyString(String text) {
		return text == null || text.isEmpty();
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
