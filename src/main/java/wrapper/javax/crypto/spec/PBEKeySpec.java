/*
 * Subclasses the platform PBE key spec under a wrapper name; each constructor forwards its
 * arguments unchanged to the superclass.
 */
package wrapper.javax.crypto.spec;

public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec {

    public PBEKeySpec(char[] password) {
        super(password);
    }

    /**
     * keyLength is in bits, as the platform class defines it.
     */
    public PBEKeySpec(char[] password, byte[] salt, int iterationCount, int keyLength) {
        super(password, salt, iterationCount, keyLength);
    }

    public PBEKeySpec(char[] password, byte[] salt, int iterationCount) {
        super(password, salt, iterationCount);
    }

}
