/*
 * Key spec base that holds elliptic-curve parameters given through its protected constructor.
 */
package wrapper.org.bouncycastle.jce.spec;

import wrapper.java.security.spec.KeySpec;

public class ECKeySpec implements KeySpec {

    private ECParameterSpec spec;

    protected ECKeySpec(ECParameterSpec spec) {
        this.spec = spec;
    }
}
