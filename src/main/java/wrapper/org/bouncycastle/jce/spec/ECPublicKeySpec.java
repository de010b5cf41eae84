/*
 * Pairs an EC public point q with the parameter spec held by ECKeySpec; getQ returns q as stored.
 */
package wrapper.org.bouncycastle.jce.spec;

import wrapper.org.bouncycastle.math.ec.ECPoint;

public class ECPublicKeySpec extends ECKeySpec {

    private ECPoint q;

    public ECPublicKeySpec(ECPoint q, ECParameterSpec spec) {
        super(spec);
        this.q = q;
    }

    public ECPoint getQ() {
        return this.q;
    }

}
