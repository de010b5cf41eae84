package wrapper.java.lang;

/**
 * UnsupportedOperationException is an exception that is thrown when particular code fragment attempts to execute
 * unsupported operation.
 * 
 */
public class UnsupportedOperationException extends RuntimeException
{
    /**
     * Creates the exception without a detail message; use the message constructor when callers
     * need one.
     */
    public UnsupportedOperationException()
    {
        super();
    }

    public UnsupportedOperationException(final String message)
    {
        super(message);

    }

}
