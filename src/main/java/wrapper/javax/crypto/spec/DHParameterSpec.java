/*
 * Diffie-Hellman parameters built from wrapper BigIntegers, handed to the JDK spec and also typed
 * as a wrapper AlgorithmParameterSpec.
 */
package wrapper.javax.crypto.spec;

import wrapper.java.math.BigInteger;
import wrapper.java.security.spec.AlgorithmParameterSpec;

public class DHParameterSpec extends javax.crypto.spec.DHParameterSpec implements AlgorithmParameterSpec {

    public DHParameterSpec(BigInteger p, BigInteger g) {
        super(p, g);
    }

}
