package wrapper.java.security.interfaces;

import java.security.interfaces.ECKey;

import wrapper.java.security.PublicKey;
import wrapper.java.security.spec.ECPoint;

/**
 * The interface to a Elliptic Curve public key.
 *
 */

public interface ECPublicKey extends PublicKey, ECKey {
    /**
     * Extends the platform ECKey but not the platform ECPublicKey, so getW returns this package's
     * ECPoint.
     */
    static final long serialVersionUID = -3314988629879632826L;

    /**
     * Returns the public point <code>W</code> on the
     * Elliptic Curve corresponding to this key.
     *
     * @return the public point <code>W</code>
     */
    ECPoint getW();
}
