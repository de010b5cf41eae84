/*
 * Forwards the salt and iteration count to the platform PBE parameter spec.
 */
package wrapper.javax.crypto.spec;

public class PBEParameterSpec extends javax.crypto.spec.PBEParameterSpec {

    public PBEParameterSpec(byte[] salt, int iterationCount) {
        super(salt, iterationCount);
    }

}
