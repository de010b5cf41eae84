/*
 * Secret key that exposes the password, salt and iteration count it carries.
 */
package wrapper.javax.crypto.interfaces;

import wrapper.javax.crypto.SecretKey;

public interface PBEKey extends SecretKey {

    char[] getPassword();

    byte[] getSalt();

    int getIterationCount();

}
