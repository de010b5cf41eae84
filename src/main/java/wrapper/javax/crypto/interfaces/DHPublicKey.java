/*
 * Joins the public-key and DH-parameter views and exposes the public value y; serialVersionUID is
 * implicitly static final.
 */
package wrapper.javax.crypto.interfaces;

import wrapper.java.math.BigInteger;
import wrapper.java.security.PublicKey;

public interface DHPublicKey extends PublicKey, DHKey {

    long serialVersionUID = -6628103563352519193L;

    BigInteger getY();

}
