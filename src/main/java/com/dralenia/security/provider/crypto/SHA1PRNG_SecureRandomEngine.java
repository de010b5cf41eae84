package com.dralenia.security.provider.crypto;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * SHA-1 pseudo random generator: the state is the SHA-1 digest of all seeds given; block i of
 * the output is SHA-1(state || i). The same seeds given before the first output give the same
 * output; an engine used unseeded seeds itself from the system.
 */
public class SHA1PRNG_SecureRandomEngine implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int DIGEST_LENGTH = 20;

	private byte[] state;
	private long counter;

	public SHA1PRNG_SecureRandomEngine() {
		super();
	}

	public void engineSetSeed(byte[] seed) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			if (state != null) {
				digest.update(state);
			}
			digest.update(seed);
			state = digest.digest();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] engineGenerateSeed(int numBytes) {
		return new SecureRandom().generateSeed(numBytes);
	}

	public void engineNextBytes(byte[] bytes) throws EngineException {
		if (state == null) {
			engineSetSeed(engineGenerateSeed(DIGEST_LENGTH));
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			int offset = 0;
			while (offset < bytes.length) {
				digest.update(state);
				digest.update(ByteBuffer.allocate(8).putLong(counter++).array());
				byte[] block = digest.digest();
				int n = Math.min(block.length, bytes.length - offset);
				System.arraycopy(block, 0, bytes, offset, n);
				offset += n;
			}
		} catch (GeneralSecurityException e) {
			throw new EngineException(e);
		}
	}

	/**
	 * Failure of the engine; always carries its cause.
	 */
	public static class EngineException extends Exception {

		private static final long serialVersionUID = 1L;

		public EngineException(Throwable cause) {
			super(cause.getMessage(), cause);
		}
	}
}
