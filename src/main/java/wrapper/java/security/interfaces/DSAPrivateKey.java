package wrapper.java.security.interfaces;

import wrapper.java.math.BigInteger;
import wrapper.java.security.PrivateKey;

/**
 * The standard interface to a DSA private key.
 *
 */

public interface DSAPrivateKey extends DSAKey, PrivateKey
{
    /**
     * The class fingerprint that is set to indicate serialization
     * compatibility with a previous version of the class.
     */
    static final long serialVersionUID = 7776497482533790279L;

    /**
     * Returns the value of the private key <code>X</code>.
     *
     * @return the value of the private key <code>X</code>.
     */
    BigInteger getX();
}
