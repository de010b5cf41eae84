/*
 * Checks small helpers: URL query parsing and encoding, literal string splitting, server address
 * extraction, and null handling in the byte array utilities.
 */
package com.dralenia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.common.util.StringUtils;
import com.dralenia.tools.Arrays;
import com.dralenia.util.encoding.URLEncoder;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class CoreUtilsTest {

	@Test
	void urlParametersAreDecodedOnceAndKeepPlus() {
		// The '+' in authId must stay a '+' and not become a space. r3Url is percent-decoded
		// exactly once. A key such as flag, which has no '=', maps to an empty string.
		HashMap<String, String> params = CoreUtils.retrieveURLParams(
				"dralenia://x?authId=ab+c/d==&r3Url=https%3A%2F%2Faim%2FR3&flag");
		assertEquals("ab+c/d==", params.get("authId"));
		assertEquals("https://aim/R3", params.get("r3Url"));
		assertEquals("", params.get("flag"));
	}

	@Test
	void encoderKeepsUrlStructureAndEscapesPercent() {
		// The characters ?, =, & and / are kept, a literal % becomes %25, and é is written as its
		// two UTF-8 bytes.
		assertEquals("a?b=c&d=/e%25f%20%C3%A9", URLEncoder.encode("a?b=c&d=/e%f \u00e9"));
	}

	@Test
	void splitIsLiteralAndParseServerAddressTakesTheAuthority() {
		assertArrayEquals(new String[] { "A", "1" }, StringUtils.split("A@@@1", "@@@"));
		// A trailing separator gives a trailing empty element, which String.split would drop.
		assertArrayEquals(new String[] { "a.b", "" }, StringUtils.split("a.b?", "?"));
		// User info, path, query and fragment are stripped, leaving host and port.
		assertEquals("host:8443", StringUtils.parseServerAddress("https://u@host:8443/p?q#f"));
		assertNull(StringUtils.replace(null, "a", "b"));
	}

	@Test
	void arraysAreNullSafe() {
		assertTrue(Arrays.areEqual((byte[]) null, null));
		assertFalse(Arrays.areEqual(new byte[] { 1 }, null));
		assertNull(Arrays.clone((byte[]) null));
		byte[] a = { 1, 2 };
		// The clone is a separate array, so changing c leaves a as it was.
		byte[] c = Arrays.clone(a);
		c[0] = 9;
		assertEquals(1, a[0]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Arrays.concatenateByteArrays(a, new byte[] { 3 }));
	}
}
