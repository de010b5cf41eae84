package wrapper.java.security.spec;

/**
 * This is the exception for indicating an inappropriate key
 * specification.
 *
 * @see KeySpec
 */

public class InvalidKeySpecException extends java.security.spec.InvalidKeySpecException {

    /**
     * Constructs an InvalidKeySpecException with the specified detail
     * message.  A detail message is a String that describes this particular
     * exception.
     *
     * @param message the detail message.
     */
    public InvalidKeySpecException(String message) {
        // Extends the platform type, so code catching java.security.spec.InvalidKeySpecException
        // also catches this one.
        super(message);
    }
}
