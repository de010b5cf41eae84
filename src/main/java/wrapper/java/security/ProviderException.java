/*
 * Subclass of java.security.ProviderException that passes message and cause through unchanged.
 */
package wrapper.java.security;

public class ProviderException extends java.security.ProviderException {

    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }

}
