package wrapper.java.security;

/**
 * GeneralSecurityException is a base class for all security related exceptions.
 * 
 */
public class GeneralSecurityException extends Exception
{
    /**
     * Base of KeyException and InvalidKeyException; catch it to handle both.
     */
    public GeneralSecurityException()
    {
        super();
    }

    public GeneralSecurityException(final String msg)
    {
        super(msg);
    }
}
