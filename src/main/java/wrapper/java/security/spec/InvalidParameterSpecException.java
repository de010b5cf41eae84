package wrapper.java.security.spec;

import wrapper.java.security.GeneralSecurityException;

/**
 * This exception is thrown when an invalid parameter is encountered.
 *
 * @see AlgorithmParameterSpec
 */

public class InvalidParameterSpecException
        extends GeneralSecurityException {

    /**
     * Constructs an InvalidParameterSpecException with no detail
     * message. A detail message is a String that describes the exception.
     */
    public InvalidParameterSpecException() {
        // This class extends this package's GeneralSecurityException, not the platform
        // InvalidParameterSpecException. A catch of the platform InvalidParameterSpecException
        // will therefore not match it.
        super();
    }

    /**
     * Constructs an InvalidParameterSpecException with the specified
     * detail message. A detail message is a String that describes this
     * particular exception.
     *
     * @param msg the detail message.
     */
    public InvalidParameterSpecException(String msg) {
        super(msg);
    }
}
