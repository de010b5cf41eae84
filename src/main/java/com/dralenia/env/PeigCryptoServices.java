package com.dralenia.env;

import java.security.MessageDigest;
import java.security.Provider;
import java.util.UUID;

/**
 * Crypto entry of env: the providers installed at start, digests and UUIDs.
 */
public class PeigCryptoServices {

    /**
     * BouncyCastle, set by PeigApplication when it can be loaded; null otherwise.
     */
    public static Provider securityProvider;
    public static Provider secureRandomProvider;

    /**
     * Digest with the installed security provider, or with the JDK ones while none is set.
     */
    public static byte[] doDigest(byte[] data, String algorithm) throws Exception {
        MessageDigest md;
        if (securityProvider != null) {
            md = MessageDigest.getInstance(algorithm, securityProvider);
        } else {
            md = MessageDigest.getInstance(algorithm);
        }
        return md.digest(data);
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
