package wrapper.java.security;

/**
 * KeyException is base class for any key related exceptions.
 * 
 */
public class KeyException extends GeneralSecurityException
{
    /**
     * Sits between GeneralSecurityException and InvalidKeyException; holds no extra state.
     */
    public KeyException()
    {
        super();
    }

    public KeyException(final String msg)
    {
        super(msg);
    }
}
