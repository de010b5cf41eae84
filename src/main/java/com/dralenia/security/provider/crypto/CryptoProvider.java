/*
 * Builds a JCA provider named Crypto that registers the SHA1PRNG SecureRandom service.
 */
package com.dralenia.security.provider.crypto;

import java.security.Provider;

/**
 * Security provider of the PEIG: serves SecureRandom.SHA1PRNG by SHA1PRNG_SecureRandomImpl.
 */
public final class CryptoProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public CryptoProvider() {
		super("Crypto", "1.0", "SHA1PRNG secure random");
		// The class is given by name, so JCA loads it reflectively only when the service is
		// requested.
		put("SecureRandom.SHA1PRNG", SHA1PRNG_SecureRandomImpl.class.getName());
		put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
	}
}
