/*
 * Classifies the host OS by substrings of os.name, which is read once at class load.
 */
package com.dralenia.tools;

import java.util.Locale;

/**
 * Operating system probe.
 */
public final class CommonSystem {

	/**
	 * Locale.ROOT keeps lower-casing independent of the locale; an absent property yields "", so
	 * every test answers false.
	 */
	private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	private CommonSystem() {
	}

	public static boolean isWindows() {
		return OS.contains("win");
	}

	public static boolean isMac() {
		return OS.contains("mac");
	}

	public static boolean isUnix() {
		return OS.contains("nix") || OS.contains("nux") || OS.contains("aix");
	}

	public static boolean isSolaris() {
		return OS.contains("sunos");
	}
}
