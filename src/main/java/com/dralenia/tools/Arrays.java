/*
 * Wraps java.util.Arrays so that null inputs give null or a defined comparison result.
 */
package com.dralenia.tools;

/**
 * Null-safe array utilities.
 */
public final class Arrays {

	private Arrays() {
	}

	public static boolean areEqual(byte[] a, byte[] b) {
		// The name is fully qualified because this class's own name hides java.util.Arrays.
		return java.util.Arrays.equals(a, b);
	}

	public static boolean areEqual(char[] a, char[] b) {
		return java.util.Arrays.equals(a, b);
	}

	public static byte[] clone(byte[] data) {
		return data == null ? null : data.clone();
	}

	public static char[] clone(char[] data) {
		return data == null ? null : data.clone();
	}

	/**
	 * If one side is null, the result is a copy of the other, and both null gives null; for
	 * example, [1,2] and [3] give [1,2,3].
	 */
	public static byte[] concatenateByteArrays(byte[] a, byte[] b) {
		if (a == null) {
			return clone(b);
		}
		if (b == null) {
			return clone(a);
		}
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
