/*
 * Abstract point base: getEncoded returns null, while multiply and add return this point
 * unchanged.
 */
package wrapper.org.bouncycastle.math.ec;

import wrapper.java.math.BigInteger;

public abstract class ECPoint {
	
	public byte[] getEncoded(boolean compressed) {
		return null;
	}

    public ECPoint multiply(BigInteger k) {
    	return this;
    }
    
    public ECPoint add(ECPoint b) {
    	return this;
    }
	
}
