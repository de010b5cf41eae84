/*
 * Converts between String and char[], mapping null to null in both directions.
 */
package com.dralenia.mapping;

public final class MapingUtils {

	private MapingUtils() {
	}

	public static char[] asCharArray(String value) {
		return value == null ? null : value.toCharArray();
	}

	public static String asString(char[] value) {
		return value == null ? null : new String(value);
	}
}
