/*
 * Platform secret key spec that also counts as a wrapper KeySpec and SecretKey; both constructors
 * forward to the superclass.
 */
package wrapper.javax.crypto.spec;

import wrapper.java.security.spec.KeySpec;
import wrapper.javax.crypto.SecretKey;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements KeySpec, SecretKey {

    public SecretKeySpec(byte[] key, String algorithm) {
        super(key, algorithm);
    }

    /**
     * Takes len key bytes beginning at offset.
     */
    public SecretKeySpec(byte[] key, int offset, int len, String algorithm) {
        super(key, offset, len, algorithm);
    }

}
