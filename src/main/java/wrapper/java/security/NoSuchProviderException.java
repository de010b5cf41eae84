package wrapper.java.security;

/**
 * This exception is thrown when a particular security provider is
 * requested but is not available in the environment.
 */

public class NoSuchProviderException extends java.security.NoSuchProviderException
{
    /**
     * Extends the platform exception, so existing catch blocks still match.
     */
    public NoSuchProviderException(String message)
    {
        super(message);
    }
}
