/*
 * Named-curve lookup that returns null for every name it is given.
 */
package wrapper.org.bouncycastle.jce;

import wrapper.org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;

public class ECNamedCurveTable {
	
	public static ECNamedCurveParameterSpec getParameterSpec(String name) {
		return null;
	}

}
