/*
 * Adds the private value x to a key that carries DH parameters.
 */
package wrapper.javax.crypto.interfaces;

import wrapper.java.math.BigInteger;
import wrapper.java.security.PrivateKey;

public interface DHPrivateKey extends DHKey, PrivateKey {

    BigInteger getX();

}
