package wrapper.java.security;

/**
 * This exception is thrown when an invalid key is used.
 * 
 */
public class InvalidKeyException extends KeyException
{
    /**
     * Subclass of KeyException, so handlers for KeyException also catch it.
     */
    public InvalidKeyException()
    {
        super();
    }

    public InvalidKeyException(final String msg)
    {
        super(msg);
    }
}
