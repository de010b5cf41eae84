/*
 * Wraps a library KeyPairGenerator. The getInstance factories fetch one and translate lookup
 * failures into wrapper exceptions. The initialize overloads configure it with a key size or
 * parameter spec, unwrapping the wrapper SecureRandom, and generateKeyPair returns a wrapper
 * KeyPair. Per the library, initialization comes before generation, or else the provider's
 * defaults are used. Library checked exceptions are logged and rethrown as wrapper types carrying
 * only the message.
 */
package wrapper.java.security;

import com.dralenia.common.log.Log;

import java.security.spec.ECGenParameterSpec;

import javax.crypto.spec.DHParameterSpec;

import wrapper.java.security.spec.AlgorithmParameterSpec;

/**
 * KeyPairGenerator is a wrapper for Java equivalent class.
 * 
 */
public class KeyPairGenerator
{

    /**
     * Java key pair generator object.
     */
    java.security.KeyPairGenerator keyPairGenerator;

    /**
     * key pair algorithm name.
     */
    String algorithmName;

    /**
     * Protected constructor for this wrapper class.
     * 
     * @param algorithmName
     */
    protected KeyPairGenerator(final String algorithmName)
    {
        // An instance made this way has no library generator: only getAlgorithm works on it,
        // returning this name, while initialize and generateKeyPair need the other constructor.
        this.algorithmName = algorithmName;
    }

    /**
     * Protected constructor for this wrapper class.
     * 
     * @param keyPairGenerator
     */
    protected KeyPairGenerator(final java.security.KeyPairGenerator keyPairGenerator)
    {
        // The algorithm name stays null here; getAlgorithm then asks the library generator
        // instead.
        this.keyPairGenerator = keyPairGenerator;
    }

    public static KeyPairGenerator getInstance(final String algorithm) throws NoSuchAlgorithmException
    {
        try
        {
            return new KeyPairGenerator(java.security.KeyPairGenerator.getInstance(algorithm));
        }
        catch (final java.security.NoSuchAlgorithmException e)
        {
            Log.v(KeyPairGenerator.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * getInstance is a wrapper method that is equivalent to key pair generator factory method.
     * 
     * @param algorithm key pair algorithm name.
     * @param provider cryptographic service provider.
     * @return KeyPairGenerator object.
     * @throws NoSuchAlgorithmException if no matching cryptographic algorithm was found.
     */
    public static KeyPairGenerator getInstance(final String algorithm, final Provider provider) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        try
        {
            // The wrapper Provider object goes straight to the library, so only
            // NoSuchAlgorithmException is caught; a provider object needs no name lookup.
            return new KeyPairGenerator(java.security.KeyPairGenerator.getInstance(algorithm, provider));
        }
        catch (final java.security.NoSuchAlgorithmException e)
        {
            Log.v(KeyPairGenerator.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    public static KeyPairGenerator getInstance(final String algorithm, final String provider) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        try
        {
            return new KeyPairGenerator(java.security.KeyPairGenerator.getInstance(algorithm, provider));
        }
        catch (final java.security.NoSuchAlgorithmException e)
        {
            Log.v(KeyPairGenerator.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        catch (final java.security.NoSuchProviderException e)
        {
            Log.v(KeyPairGenerator.class.getSimpleName(), "", e);
            throw new NoSuchProviderException(e.getMessage());
        }
    }

    public void initialize(final int keysize, final SecureRandom random)
    {
        // random.getSecureRandom() supplies the library random source that key generation draws
        // on; a key size the provider does not support makes the library throw an unchecked
        // InvalidParameterException, which passes through.
        this.keyPairGenerator.initialize(keysize, random.getSecureRandom());
    }

    public void initialize(final AlgorithmParameterSpec params, final SecureRandom random) throws InvalidAlgorithmParameterException
    {
        try
        {
            this.keyPairGenerator.initialize(params, random.getSecureRandom());
        }
        catch (final java.security.InvalidAlgorithmParameterException e)
        {
            Log.v(KeyPairGenerator.class.getSimpleName(), "", e);
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    /**
     * An ECGenParameterSpec argument selects this overload over the wrapper-spec one, so a named
     * curve reaches the library in that form.
     */
    public void initialize(final ECGenParameterSpec params, final SecureRandom random) throws InvalidAlgorithmParameterException
    {
        try
        {
            this.keyPairGenerator.initialize(params, random.getSecureRandom());
        }
        catch (final java.security.InvalidAlgorithmParameterException e)
        {
            Log.v(KeyPairGenerator.class.getSimpleName(), "", e);
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    public KeyPair generateKeyPair()
    {
        final java.security.KeyPair keyPair = this.keyPairGenerator.generateKeyPair();

        // wrapper key types are kept as such, otherwise the standard keys are stored
        if (keyPair.getPublic() instanceof wrapper.java.security.PublicKey && keyPair.getPrivate() instanceof wrapper.java.security.PrivateKey)
        {
            // Both casts hold because both instanceof checks passed; a pair in which only one key
            // is a wrapper type falls to the other branch.
            return new KeyPair((wrapper.java.security.PublicKey) keyPair.getPublic(), (wrapper.java.security.PrivateKey) keyPair
                    .getPrivate());
        }
        else
        {
            // A pair built here leaves its wrapper-key fields null, so its getPublic and
            // getPrivate return null; callers read getSecurityPublicKey and getSecurityPrivateKey
            // instead.
            return new KeyPair(keyPair.getPublic(), keyPair.getPrivate());
        }
    }

    /**
     * No random source is passed, so the library picks its own; the same holds for the DH overload
     * below, which a DHParameterSpec argument selects over this one.
     */
    public void initialize(final AlgorithmParameterSpec dhParamSpec) throws InvalidAlgorithmParameterException
    {
        try
        {
            this.keyPairGenerator.initialize(dhParamSpec);
        }
        catch (final java.security.InvalidAlgorithmParameterException e)
        {
            Log.v(KeyPairGenerator.class.getSimpleName(), "", e);
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    public void initialize(final DHParameterSpec dhParamSpec) throws InvalidAlgorithmParameterException
    {
        try
        {
            this.keyPairGenerator.initialize(dhParamSpec);
        }
        catch (final java.security.InvalidAlgorithmParameterException e)
        {
            Log.v(KeyPairGenerator.class.getSimpleName(), "", e);
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    /**
     * getAlgorithm is a Java wrapper method that returns key pair generator's algorithm name.
     * 
     * @return key pair generator algorithm name.
     */
    public String getAlgorithm()
    {
        // Prefers the library generator's own algorithm name and falls back to the stored name
        // only for instances built without a generator.
        return this.keyPairGenerator != null ? this.keyPairGenerator.getAlgorithm() : this.algorithmName;
    }
}
