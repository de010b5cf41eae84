package wrapper.java.security.interfaces;

import wrapper.java.math.BigInteger;

/**
 * <p>The interface to an RSA key. This interface defines the
 * {@link #getModulus() getModulus()} method to obtain the modulus,
 * which is the same modulus used in
 * the creation of the RSA key.
 */
public interface RSAKey {
    /**
     * Returns this package's BigInteger, not the platform java.math type.
     */
    BigInteger getModulus();
}
