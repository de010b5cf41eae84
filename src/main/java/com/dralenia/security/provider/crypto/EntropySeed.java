package com.dralenia.security.provider.crypto;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Entropy pool fed by user interface events; the seed is the SHA-256 digest of all that was
 * added since initialize().
 */
public final class EntropySeed {

	private static MessageDigest pool;

	private EntropySeed() {
	}

	public static synchronized void initialize() {
		try {
			pool = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		addLong(System.currentTimeMillis());
		addLong(System.nanoTime());
	}

	public static synchronized void addBytes(byte[] bytes) {
		pool.update(bytes);
	}

	public static synchronized void addLong(long value) {
		pool.update(ByteBuffer.allocate(8).putLong(value).array());
	}

	/**
	 * @return the digest of the pool; the pool keeps what it holds
	 */
	public static synchronized byte[] getSeed() {
		try {
			return ((MessageDigest) pool.clone()).digest();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
