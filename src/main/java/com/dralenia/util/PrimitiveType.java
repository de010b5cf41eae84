/*
 * Two's-complement hex literals equal to the Integer and Long MIN/MAX constants.
 */
package com.dralenia.util;

public class PrimitiveType {

	public static final int INTEGER_MIN_VALUE = 0x80000000;
	public static final int INTEGER_MAX_VALUE = 0x7fffffff;

	public static final long LONG_MIN_VALUE = 0x8000000000000000L;
	public static final long LONG_MAX_VALUE = 0x7fffffffffffffffL;

}
