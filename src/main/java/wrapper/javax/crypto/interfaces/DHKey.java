/*
 * Declares access to the Diffie-Hellman parameter set shared by DH key types.
 */
package wrapper.javax.crypto.interfaces;

import wrapper.javax.crypto.spec.DHParameterSpec;

public interface DHKey {

    DHParameterSpec getParams();

}
