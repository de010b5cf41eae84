package wrapper.java.security.spec;

import wrapper.java.math.BigInteger;

/**
 * This immutable class holds a set of EC domain parameters.
 */

public class EllipticCurve extends java.security.spec.EllipticCurve {

    /**
     * The platform constructor validates a and b against the field.
     */
    public EllipticCurve(ECField field, BigInteger a, BigInteger b) {
        super(field, a, b);
    }

    /**
     * The seed may be null.
     */
    public EllipticCurve(ECField field, BigInteger a, BigInteger b, byte[] seed) {
        super(field, a, b, seed);
    }
}
