package wrapper.java.security;

/**
 * <p>This class centralizes all security properties and common security
 * methods.  One of its primary uses is to manage providers.
 *
 */

public final class Security {

    /**
     * Holds only static methods and is never instantiated.
     */
    private Security() { }

    public static void setProperty(String key, String prop)
    {
        java.security.Security.setProperty(key,prop);
    }

    /**
     * Returns null when no provider is registered under the name. Otherwise every call builds a
     * new wrapper copy, so two calls never return the same object.
     */
    public static Provider getProvider(String name)
    {
        java.security.Provider provider = java.security.Security.getProvider(name);
        if (provider == null)
        {
            return null;
        }
        return Provider.newInstance(provider);
    }
}
