package wrapper.java.security.spec;

import wrapper.java.math.BigInteger;

/**
 * Parameters of an elliptic curve. Unlike the JDK class it accepts a null curve
 * (ECNamedCurveSpec passes one).
 */
public class ECParameterSpec implements AlgorithmParameterSpec {

    private final EllipticCurve curve;
    private final ECPoint g;
    private final BigInteger n;
    private final int h;

    public ECParameterSpec(EllipticCurve curve, ECPoint g, BigInteger n, int h) {
        this.curve = curve;
        this.g = g;
        this.n = n;
        this.h = h;
    }

}
