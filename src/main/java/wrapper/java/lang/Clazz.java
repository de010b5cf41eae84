package wrapper.java.lang;

/**
 * Class is a wrapper for Java equivalent class.
 * 
 */
public final class Clazz<T>
{
    /**
     * Private constructor for this wrapper class.
     */
    private Clazz()
    {
        ;
    }

    /**
     * forName is a wrapper method that returns matching Class object for given class name.
     * 
     * @param className name of the class.
     * @return matching Class object.
     * @throws ClassNotFoundException threw if matching class was not found.
     */
    public static Class<?> forName(final String className) throws ClassNotFoundException
    {
        Class clazz = null;

        // the name with '$' replaced by '.' is tried first, then the name as given
        final String className0 = className.replace('$', '.');

        try
        {
            clazz = Class.forName(className0);
        }
        catch (final ClassNotFoundException e)
        {
            try
            {
                clazz = Class.forName(className);
            }
            catch (final ClassNotFoundException e1)
            {
                // When both attempts fail, this second exception is thrown and the first is
                // dropped.
                throw e1;
            }
        }
        return clazz;
    }
}
