/*
 * Joins the wrapper Key type with the JDK's SecretKey interface.
 */
package wrapper.javax.crypto;

import wrapper.java.security.Key;

public interface SecretKey extends Key, javax.crypto.SecretKey {
}
