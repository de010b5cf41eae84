package wrapper.java.security;

/**
 * This is the generic Signature exception.
 */

public class SignatureException extends java.security.SignatureException {

    /**
     * Constructs a SignatureException with the specified
     * detail message.  A detail message is a String that describes
     * this particular exception, which may, for example, specify which
     * algorithm is not available.
     *
     * @param message the detail message.
     */
    public SignatureException(String message) {
        // Only the message is carried, because rethrowing wrappers in this package drop the
        // original cause.
        super(message);
    }
}
