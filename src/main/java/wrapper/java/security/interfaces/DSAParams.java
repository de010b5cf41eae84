package wrapper.java.security.interfaces;

import wrapper.java.math.BigInteger;

/**
 * The interface to a DSA public or private key's algorithm parameters.
 *
 */

public interface DSAParams {

    /**
     * Returns the parameter <code>P</code>.
     *
     * @return the parameter <code>P</code>
     */
    BigInteger getP();

    /**
     * Returns the parameter <code>Q</code>.
     *
     * @return the parameter <code>Q</code>
     */
    BigInteger getQ();

    /**
     * Returns the parameter <code>G</code>.
     *
     * @return the parameter <code>G</code>
     */
    BigInteger getG();
}
