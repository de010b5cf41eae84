/*
 * Makes the platform IV spec usable where the wrapper AlgorithmParameterSpec type is expected,
 * with all work done by the superclass.
 */
package wrapper.javax.crypto.spec;

import wrapper.java.security.spec.AlgorithmParameterSpec;

public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec implements AlgorithmParameterSpec {

    public IvParameterSpec(byte[] iv) {
        super(iv);
    }

    public IvParameterSpec(byte[] iv, int offset, int len) {
        super(iv, offset, len);
    }

}
