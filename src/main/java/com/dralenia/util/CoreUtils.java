package com.dralenia.util;

import com.dralenia.common.util.StringUtils;
import com.dralenia.util.encoding.MessageFormat;
import com.dralenia.util.encoding.URLDecoder;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Miscellaneous utilities. java.lang.System is shadowed by util.System in this package.
 */
public final class CoreUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	private CoreUtils() {
	}

	/**
	 * Sleeps; an interruption ends the sleep early.
	 */
	public static void ThreadSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static String replaceAll(String s, String what, String with) {
		return StringUtils.replace(s, what, with);
	}

	/**
	 * @return the query parameters of the URL, values percent-decoded ('+' stays '+')
	 */
	public static HashMap<String, String> retrieveURLParams(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		int pos = url.indexOf('?');
		if (pos == -1) {
			return params;
		}
		for (String param : StringUtils.split(url.substring(pos + 1), "&")) {
			int eq = param.indexOf('=');
			if (eq == -1) {
				params.put(param, "");
			} else {
				params.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1).replace("+", "%2B")));
			}
		}
		return params;
	}

	/**
	 * Shuffles the array in place (Fisher-Yates) and returns it.
	 */
	public static int[] shuffleArray(int[] array) {
		for (int i = array.length - 1; i > 0; i--) {
			int j = RANDOM.nextInt(i + 1);
			int tmp = array[i];
			array[i] = array[j];
			array[j] = tmp;
		}
		return array;
	}

	/**
	 * @return the template with the icon put in place of its {0}
	 */
	public static String messageFormatString(String icon, String template) {
		return MessageFormat.format(template, icon);
	}
}
