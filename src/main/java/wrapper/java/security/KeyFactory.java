/*
 * Wraps a library KeyFactory together with the algorithm name it was requested with, built through
 * the getInstance factories or a subclass. Each factory asks the library for a factory and
 * translates lookup failures into wrapper exceptions after logging them. Key generation forwards a
 * spec to the stored library factory and returns library keys. Only the exception message crosses
 * into the wrapper exception.
 */
package wrapper.java.security;

import com.dralenia.common.log.Log;

import wrapper.java.security.spec.InvalidKeySpecException;
import wrapper.java.security.spec.KeySpec;

/**
 * KeyFactory is a wrapper for Java equivalent class.
 * 
 */
public class KeyFactory
{
    /**
     * Key factory algorithm.
     */
    private String algorithm;

    /**
     * Java KeyFactory instance.
     */
    private java.security.KeyFactory keyFacSpi;

    /**
     * Protected constructor for this wrapper class.
     * 
     * @param keyFacSpi
     * @param algorithm
     */
    protected KeyFactory(final java.security.KeyFactory keyFacSpi, final String algorithm)
    {
        // Both fields are set once here and never reassigned in this class; the name is kept
        // exactly as the caller gave it.
        this.keyFacSpi = keyFacSpi;
        this.algorithm = algorithm;
    }

    /**
     * Takes the first installed provider that supports the algorithm, per the library.
     */
    public static KeyFactory getInstance(final String algorithm) throws NoSuchAlgorithmException
    {
        try
        {
            return new KeyFactory(java.security.KeyFactory.getInstance(algorithm), algorithm);
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.v(KeyFactory.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * The wrapper Provider object is passed straight to the library lookup, which uses that object
     * rather than a registered name, so only an unsupported algorithm can fail here.
     */
    public static KeyFactory getInstance(final String algorithm, final Provider provider) throws NoSuchAlgorithmException
    {
        try
        {
            return new KeyFactory(java.security.KeyFactory.getInstance(algorithm, provider), algorithm);
        }
        catch (final java.security.NoSuchAlgorithmException e)
        {
            Log.v(KeyFactory.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    public static KeyFactory getInstance(final String algorithm, final java.security.Provider provider) throws NoSuchAlgorithmException
    {
        try
        {
            return new KeyFactory(java.security.KeyFactory.getInstance(algorithm, provider), algorithm);
        }
        catch (final java.security.NoSuchAlgorithmException e)
        {
            Log.v(KeyFactory.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * Looks the provider up by registered name: an unregistered name gives the wrapper
     * NoSuchProviderException, and a provider lacking the algorithm gives
     * NoSuchAlgorithmException.
     */
    public static KeyFactory getInstance(final String algorithm, final String provider) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        try
        {
            return new KeyFactory(java.security.KeyFactory.getInstance(algorithm, provider), algorithm);
        }
        catch (final java.security.NoSuchAlgorithmException e)
        {
            Log.v(KeyFactory.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        catch (final java.security.NoSuchProviderException e)
        {
            Log.v(KeyFactory.class.getSimpleName(), "", e);
            throw new NoSuchProviderException(e.getMessage());
        }
    }

    public java.security.PublicKey generatePublic(final KeySpec keySpec) throws InvalidKeySpecException
    {
        try
        {
            // The library key is handed on as it is (a provider's key does not implement the
            // wrapper PublicKey); a spec the factory cannot handle gives InvalidKeySpecException.
            return this.keyFacSpi.generatePublic(keySpec);
        }
        catch (final java.security.spec.InvalidKeySpecException e)
        {
            Log.v(KeyFactory.class.getSimpleName(), "", e);
            throw new InvalidKeySpecException(e.getMessage());
        }
    }

    public java.security.PrivateKey generatePrivate(final KeySpec keySpec) throws InvalidKeySpecException
    {
        try
        {
            // The same holds here for the library PrivateKey.
            return this.keyFacSpi.generatePrivate(keySpec);
        }
        catch (final java.security.spec.InvalidKeySpecException e)
        {
            Log.v(KeyFactory.class.getSimpleName(), "", e);
            throw new InvalidKeySpecException(e.getMessage());
        }
    }

}
