package wrapper.java.security.interfaces;

import wrapper.java.math.BigInteger;
import wrapper.java.security.PublicKey;

/**
 * A RSA public key.
 */

public interface RSAPublicKey extends PublicKey, RSAKey {

    /**
     * Returns the public exponent.
     *
     * @return the public exponent
     */
    BigInteger getPublicExponent();
}
