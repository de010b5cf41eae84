/*
 * Abstract curve base: subclasses set order and cofactor and report the field size.
 */
package wrapper.org.bouncycastle.math.ec;

import wrapper.java.math.BigInteger;

public abstract class ECCurve {
	
    protected BigInteger order;
    protected BigInteger cofactor;
    
    public BigInteger getOrder() {
    	return this.order;
    }
    
    /**
     * Returns null for any input.
     */
    public ECPoint decodePoint(byte[] encoded) {
    	return null;
    }
    
    public abstract int getFieldSize();
    
}
