package wrapper.java.security.interfaces;

import wrapper.java.math.BigInteger;
import wrapper.java.security.PublicKey;

/**
 * The standard interface to a DSA public key.
 *
 */

public interface DSAPublicKey extends DSAKey, PublicKey {
    /**
     * The class fingerprint that is set to indicate serialization
     * compatibility with a previous version of the class.
     */
    static final long serialVersionUID = 1234526332779022332L;

    /**
     * Returns the value of the public key <code>Y</code>.
     *
     * @return the value of the public key <code>Y</code>.
     */
    BigInteger getY();
}
