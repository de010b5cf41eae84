package com.dralenia.security.provider.crypto;

import com.dralenia.common.log.Log;

import java.io.Serializable;

import wrapper.java.security.ProviderException;
import wrapper.java.security.SecureRandomSpi;

/**
 * Every engine call is synchronized on this object, so the single engine is never used by two
 * threads at once.
 */
public class SHA1PRNG_SecureRandomImpl extends SecureRandomSpi implements Serializable {

	private SHA1PRNG_SecureRandomEngine engine = new SHA1PRNG_SecureRandomEngine();

	public SHA1PRNG_SecureRandomImpl() {
		super();
	}
	
	/**
	 * Passes the seed to the underlying engine.
	 */
	@Override
	protected synchronized void engineSetSeed(byte[] seed) {
		engine.engineSetSeed(seed);
	}

	/**
	 * Generates and returns seed.
	 */
	@Override
	protected synchronized byte[] engineGenerateSeed(int numBytes) {
		return engine.engineGenerateSeed(numBytes);
	}

	/**
	 * Generates a user-specified number of random bytes.
	 * 
	 * @param bytes
	 *            the array to be filled in with random bytes.
	 */
	@Override
	protected synchronized void engineNextBytes(byte[] bytes) {
		try {
			engine.engineNextBytes(bytes);
		} catch (SHA1PRNG_SecureRandomEngine.EngineException e) {
			Log.e(getClass().getSimpleName(), 
			        e.getCause().getMessage(), e.getCause());
			throw new ProviderException(e.getMessage(), e.getCause());
		}
	}
}
