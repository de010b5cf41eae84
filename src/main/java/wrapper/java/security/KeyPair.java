package wrapper.java.security;

import java.io.Serializable;

/**
 * KeyPair is a wrapper for Java equivalent class.
 * 
 */
public final class KeyPair implements Serializable
{

    /**
     * Private key.
     */
    private PrivateKey privateKey;

    /**
     * Public key.
     */
    private PublicKey publicKey;

    /**
     * Java standard private key object.
     */
    private java.security.PrivateKey securityPrivateKey;

    /**
     * Java standard public key object.
     */
    private java.security.PublicKey securityPublicKey;

    /**
     * Public constructor for this wrapper class.
     * 
     * @param publicKey public key.
     * @param privateKey private key.
     */
    public KeyPair(final PublicKey publicKey, final PrivateKey privateKey)
    {
        // This constructor fills only the wrapper fields; getSecurityPublicKey and
        // getSecurityPrivateKey then return null.
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public KeyPair(final java.security.PublicKey publicKey, final java.security.PrivateKey privateKey)
    {
        // This constructor fills only the library fields; getPublic and getPrivate then return
        // null, so callers must know which kind of pair they hold.
        this.securityPublicKey = publicKey;
        this.securityPrivateKey = privateKey;
    }

    public PublicKey getPublic()
    {
        return this.publicKey;
    }

    public PrivateKey getPrivate()
    {
        return this.privateKey;
    }

    /**
     * This method returns Java standard private key representation.
     * 
     * @return Java standard private key.
     */
    public java.security.PrivateKey getSecurityPrivateKey()
    {
        return this.securityPrivateKey;
    }

    /**
     * This method returns Java standard public key representation.
     * 
     * @return Java standard public key.
     */
    public java.security.PublicKey getSecurityPublicKey()
    {
        return this.securityPublicKey;
    }

}
