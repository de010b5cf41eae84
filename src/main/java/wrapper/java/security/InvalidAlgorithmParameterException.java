package wrapper.java.security;

/**
 * InvalidAlgorithmParameterException is an exception that is thrown when an invalid or inappropriate algorithm parameter or
 * altorithm parameter spec is used.
 * 
 */
public class InvalidAlgorithmParameterException extends java.security.InvalidAlgorithmParameterException
{
    /**
     * Extends the library type, so a catch of java.security.InvalidAlgorithmParameterException
     * also takes it.
     */
    public InvalidAlgorithmParameterException(final String message)
    {
        super(message);
    }
}
