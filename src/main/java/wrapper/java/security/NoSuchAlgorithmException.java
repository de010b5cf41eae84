package wrapper.java.security;

/**
 * This exception is thrown when a particular cryptographic algorithm is
 * requested but is not available in the environment.
 */

public class NoSuchAlgorithmException extends java.security.NoSuchAlgorithmException
{
    public NoSuchAlgorithmException() {
        super();
    }

    /**
     * Only the message is kept, because callers pass just the wrapped exception's text.
     */
    public NoSuchAlgorithmException(String msg) {
        super(msg);
    }

}
