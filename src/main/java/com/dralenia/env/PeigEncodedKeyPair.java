/*
 * Holds a public and a private key as encoded bytes; setters store the result of Arrays.clone on
 * the given array, and getters return the held field.
 */
package com.dralenia.env;

import com.dralenia.tools.Arrays;

public class PeigEncodedKeyPair {
    private byte[] encodedPublicKey;
    private byte[] encodedPrivateKey;

    public void setEncodedPrivateKey(byte[] value) {
        encodedPrivateKey = Arrays.clone(value);
    }

    public byte[] getEncodedPrivateKey() {
        return encodedPrivateKey;
    }

    public void setEncodedPublicKey(byte[] value) {
        encodedPublicKey = Arrays.clone(value);
    }

    public byte[] getEncodedPublicKey() {
        return encodedPublicKey;
    }
}
