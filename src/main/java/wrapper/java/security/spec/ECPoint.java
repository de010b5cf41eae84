package wrapper.java.security.spec;

import wrapper.java.math.BigInteger;

/**
 * This immutable class represents an elliptic curve (EC) public point.
 * <p>
 * For Weierstrass curves, the point (x, y) represents the standard
 * elliptic point on the xy-plane for the short weierstrass form
 * of the elliptic curve equation, i.e. y^2 = x^3 + ax + b.
 * <p>
 * For Montgomery curves, the point (x, y) represents the standard
 * elliptic curve point for the montgomery form
 * of the elliptic curve equation, i.e By^2 = x^3 + Ax^2 + x.
 *
 */

public class ECPoint extends java.security.spec.ECPoint {

    /**
     * The platform constructor accepts these coordinates, so this package's BigInteger must extend
     * java.math.BigInteger. Null coordinates are rejected there.
     */
    public ECPoint(BigInteger x, BigInteger y) {
        super(x, y);
    }
}
