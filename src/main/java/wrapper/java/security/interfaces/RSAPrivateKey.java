package wrapper.java.security.interfaces;

import java.security.PrivateKey;

import wrapper.java.math.BigInteger;

/**
 * The interface to an RSA private key.
 */

public interface RSAPrivateKey extends PrivateKey, RSAKey, wrapper.java.security.PrivateKey {

    /**
     * The class fingerprint that is set to indicate
     * serialization compatibility with a previous version
     * of the class.
     */
    static final long serialVersionUID = 5187144804936595022L;

    /**
     * Returns the private exponent.
     *
     * @return the private exponent
     */
    BigInteger getPrivateExponent();
}
