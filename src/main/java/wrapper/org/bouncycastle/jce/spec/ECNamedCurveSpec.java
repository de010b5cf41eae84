/*
 * Builds a wrapper EC parameter spec from named-curve inputs.
 */
package wrapper.org.bouncycastle.jce.spec;

import wrapper.java.math.BigInteger;
import wrapper.org.bouncycastle.math.ec.ECCurve;
import wrapper.org.bouncycastle.math.ec.ECPoint;

public class ECNamedCurveSpec extends wrapper.java.security.spec.ECParameterSpec {

	/**
	 * Only n and h reach the superclass, and h only as its int value; name, curve, g and seed are
	 * ignored, a null curve and a fixed generator are passed, and a null h throws
	 * NullPointerException.
	 */
	public ECNamedCurveSpec(String name, ECCurve curve, ECPoint g, BigInteger n, BigInteger h,
			byte[] seed) {
		// TODO this is just a stub
		super(null, new wrapper.java.security.spec.ECPoint(new BigInteger("111000"), new BigInteger("111000101")), n, h.intValue());
	}

}
