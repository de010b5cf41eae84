package wrapper.java.lang;

/**
 * InternalError is an error that is thrown when internal error occurs in DVM or program code.
 * 
 */
public class InternalError extends VirtualMachineError
{
    /**
     * Creates the error with no detail message; the other constructor carries one.
     */
    public InternalError()
    {
        super();
    }

    public InternalError(final String s)
    {
        super(s);

    }

}
