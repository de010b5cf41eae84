/*
 * Checks that CryptoProvider serves a SHA1PRNG SecureRandom whose output, once seeded, depends
 * only on the seed. The same seed repeats the bytes, and a seed differing in one byte does not.
 */
package com.dralenia.security.provider.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CryptoProviderTest {

	private static byte[] next(byte[] seed, int length) throws Exception {
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
		random.setSeed(seed);
		byte[] out = new byte[length];
		random.nextBytes(out);
		return out;
	}

	@Test
	void sha1prngIsServedAndRepeatsForTheSameSeed() throws Exception {
		// 45 bytes cover two full 20-byte SHA-1 blocks, so the comparison below checks two whole
		// blocks.
		byte[] a = next(new byte[] { 1, 2, 3 }, 45);
		assertArrayEquals(a, next(new byte[] { 1, 2, 3 }, 45));
		assertFalse(Arrays.equals(a, next(new byte[] { 1, 2, 4 }, 45)));
		// Output blocks differ from each other.
		assertFalse(Arrays.equals(Arrays.copyOfRange(a, 0, 20), Arrays.copyOfRange(a, 20, 40)));
	}
}
