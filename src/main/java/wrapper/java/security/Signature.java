package wrapper.java.security;

import com.dralenia.common.log.Log;

/**
 * Wraps a platform Signature instead of subclassing it, so it cannot be passed where a platform
 * Signature is expected. Each method delegates to the wrapped object and translates checked
 * exceptions into this package's types, keeping only the message.
 */
public class Signature {

    private java.security.Signature signature;

    /**
     * Stored by reference, so any other holder of the same platform object shares its signing or
     * verifying state.
     */
    public Signature(java.security.Signature signature)
    {
        this.signature = signature;
    }


    /**
     * Creates a Signature object for the specified algorithm.
     *
     * @param algorithm the standard string name of the algorithm.
     */
    protected Signature(String algorithm)
    {
        try
        {
            this.signature = java.security.Signature.getInstance(algorithm);
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.v(Signature.class.getSimpleName(), "", e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Returns a Signature object that implements the specified
     * signature algorithm.
     *
     * @param sigAlgorithm the standard string name of the algorithm.
     *
     * @return the new Signature object.
     *
     * @exception NoSuchAlgorithmException if no Provider supports a
     *          Signature implementation for the specified algorithm.
     *
     * @see Provider
     */

    public static Signature getInstance(String sigAlgorithm)
            throws NoSuchAlgorithmException
    {
        try
        {
            return new Signature(java.security.Signature.getInstance(sigAlgorithm));
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.v(Signature.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * Returns a Signature object that implements the specified
     * signature algorithm.
     *
     * @param sigAlgorithm the standard string name of the algorithm.
     *
     * @param provider the provider.
     *
     * @return the new Signature object.
     *
     * @exception NoSuchAlgorithmException if a SignatureSpi
     *          implementation for the specified algorithm is not
     *          available from the specified Provider object.
     *
     * @exception IllegalArgumentException if the provider is null.
     *
     */

    public static Signature getInstance(String sigAlgorithm, Provider provider) throws
            NoSuchAlgorithmException
    {
        try
        {
            return new Signature(java.security.Signature.getInstance(sigAlgorithm, provider));
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.v(Signature.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * Returns a Signature object that implements the specified
     * signature algorithm.
     *
     * @param sigAlgorithm the standard string name of the algorithm.
     *
     * @param provider the provider.
     *
     * @return the new Signature object.
     *
     * @exception NoSuchAlgorithmException if a SignatureSpi
     *          implementation for the specified algorithm is not available
     *          from the specified provider.
     *
     * @exception NoSuchProviderException if the provider is not
     *          available in the environment.
     *
     * @exception IllegalArgumentException if the provider is null or empty.
     *
     */

    public static Signature getInstance(String sigAlgorithm, String provider) throws
            NoSuchAlgorithmException, NoSuchProviderException
    {
        try
        {
            return new Signature(java.security.Signature.getInstance(sigAlgorithm, provider));
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.v(Signature.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        catch (java.security.NoSuchProviderException e)
        {
            Log.v(Signature.class.getSimpleName(), "", e);
            throw new NoSuchProviderException(e.getMessage());
        }
    }

    /**
     * Initializes this object for signing. If this method is called
     * again with a different argument, it negates the effect
     * of this call.
     *
     * @param privateKey the private key of the identity whose signature
     * is going to be generated.
     *
     * @exception InvalidKeyException if the key is invalid.
     *
     */
    public void initSign(PrivateKey privateKey)
            throws InvalidKeyException
    {
        // This package's PrivateKey also extends the platform PrivateKey, so it can go straight to
        // the platform call without conversion.
        try
        {
            this.signature.initSign(privateKey);
        }
        catch(java.security.InvalidKeyException e)
        {
            Log.v(Signature.class.getSimpleName(), "", e);
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * Updates the data to be signed or verified
     * using the specified array of bytes.
     *
     * @param message the message.
     *
     * @exception SignatureException if this Signature object is not
     * initialized properly.
     *
     */
    public void update(byte[] message)
            throws SignatureException
    {
        // Throws unless initSign or initVerify has run first. Each call adds to the data, and
        // nothing is replaced.
        try
        {
            this.signature.update(message);
        }
        catch(java.security.SignatureException e)
        {
            Log.v(Signature.class.getSimpleName(), "", e);
            throw new SignatureException(e.getMessage());
        }
    }

    /**
     * Returns the signature bytes of all the data
     * updated so far.
     * The format of the signature depends on the underlying
     * signature scheme.
     *
     * @return the signature bytes of the signing operation's result.
     *
     * @exception SignatureException if this signature object
     * is not initialized properly
     * or if this signature algorithm is unable to
     * process the input data provided.
     */
    public byte[] sign()
            throws SignatureException
    {
        // After signing, the platform object returns to the state just after initSign, so another
        // message can be signed without calling initSign again.
        try
        {
            return this.signature.sign();
        }
        catch(java.security.SignatureException e)
        {
            Log.v(Signature.class.getSimpleName(), "", e);
            throw new SignatureException(e.getMessage());
        }
    }

    /**
     * This package's PublicKey also extends the platform PublicKey, so it is passed through
     * unchanged.
     */
    public void initVerify(PublicKey publicKey)
            throws InvalidKeyException
    {
        try
        {
            this.signature.initVerify(publicKey);
        }
        catch(java.security.InvalidKeyException e)
        {
            Log.v(Signature.class.getSimpleName(), "", e);
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * The argument is the signature to check, not the signed data, which must be supplied through
     * update first. A signature that does not match returns false instead of throwing.
     */
    public boolean verify(byte[] message)
            throws SignatureException
    {
        try
        {
            return this.signature.verify(message);
        }
        catch(java.security.SignatureException e)
        {
            Log.v(Signature.class.getSimpleName(), "", e);
            throw new SignatureException(e.getMessage());
        }
    }
}
