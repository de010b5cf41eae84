package wrapper.java.security.interfaces;

/**
 * The interface to a DSA public or private key.
 *
 */

public interface DSAKey {

    /**
     * Returns the DSA-specific key parameters. These parameters are
     * never secret.
     *
     * @return the DSA-specific key parameters.
     */
    DSAParams getParams();
}
