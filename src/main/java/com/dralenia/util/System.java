/*
 * Copies array ranges element by element, with the platform array copy's argument order, for byte,
 * Object, int and char arrays; clone builds a whole byte-array copy on the byte overload.
 */
package com.dralenia.util;

public final class System {
	/**
	 * @throws ArrayIndexOutOfBoundsException 
	 * If copying would cause access of data outside array bounds.
	 */
	public static void arraycopy(byte[] src, int src_position, byte[] dst, int dst_position, int length) { 
		// A zero or negative length copies nothing; an out-of-range index throws only after the
		// earlier elements are already written to dst.
		for (int i=0; i<length; i++) 
			dst[dst_position+i] = src[src_position+i];	
	}
	public static void arraycopy(Object[] src, int src_position, Object[] dst, int dst_position, int length) { 
		for (int i=0; i<length; i++) 
			dst[dst_position+i] = src[src_position+i];	
	}
	
	public static void arraycopy(int[] src, int src_position, int[] dst, int dst_position, int length) { 
		for (int i=0; i<length; i++) 
			dst[dst_position+i] = src[src_position+i];	
	}
	
	public static void arraycopy(char[] src, int src_position, char[] dst, int dst_position, int length) { 
		for (int i=0; i<length; i++) 
			dst[dst_position+i] = src[src_position+i];	
	}

	
	/* 
	 * Returns copy of array.
	 */
	public static byte[] clone(byte[] buff) {
		byte[] b = new byte[buff.length];
		// Inside this class the simple name System means this class, so this calls the byte
		// overload above, not the platform method.
		System.arraycopy(buff, 0, b, 0, buff.length);
		return b;
	}
	
	
}
