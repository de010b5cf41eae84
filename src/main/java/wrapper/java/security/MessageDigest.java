/*
 * Wraps a platform java.security.MessageDigest in this package's own type. The static getInstance
 * factories build the platform digest and wrap it. On failure they log the platform exception and
 * rethrow this package's exception with only its message. Each update, digest and reset method
 * forwards to that one wrapped engine, so bytes fed by update are hashed and cleared by the next
 * digest call.
 */
package wrapper.java.security;

import com.dralenia.common.log.Log;

import java.nio.ByteBuffer;
import java.security.DigestException;
import java.security.MessageDigestSpi;

public class MessageDigest extends MessageDigestSpi
{
    /**
     * Holds all hashing state for this object; each forwarding method below reads it.
     */
    private java.security.MessageDigest engineDigest;
    private String algorithm;

    protected MessageDigest(String algorithm)
    {
        this.algorithm = algorithm;
    }

    public MessageDigest(java.security.MessageDigest messageDigest)
    {
        this.engineDigest = messageDigest;
    }

    public static MessageDigest getInstance(String algorithm)
            throws NoSuchAlgorithmException
    {
        try
        {
            return new MessageDigest(java.security.MessageDigest.getInstance(algorithm));
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.v(MessageDigest.class.getSimpleName(), "", e);
            // Callers receive the wrapper exception type, which extends the platform one, carrying
            // the same message.
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    public static MessageDigest getInstance(String algorithm, Provider provider)
            throws NoSuchAlgorithmException
    {
        try
        {
            return new MessageDigest(java.security.MessageDigest.getInstance(algorithm, provider));
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.v(MessageDigest.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    public static MessageDigest getInstance(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException
    {
        try
        {
            // This overload can fail two ways; each platform exception maps to the like-named
            // wrapper exception.
            return new MessageDigest(java.security.MessageDigest.getInstance(algorithm, provider));
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.v(MessageDigest.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        catch (java.security.NoSuchProviderException e)
        {
            Log.v(MessageDigest.class.getSimpleName(), "", e);
            throw new NoSuchProviderException(e.getMessage());
        }
    }

    @Override
    public int engineGetDigestLength()
    {
        return this.engineDigest.getDigestLength();
    }

    @Override
    public void engineUpdate(byte input)
    {
        this.engineDigest.update(input);
    }

    public void update(byte input[])
    {
        this.engineDigest.update(input);
    }

    public void update(byte input)
    {
        this.engineDigest.update(input);
    }

    @Override
    public void engineUpdate(byte input[], int offset, int len)
    {
        this.engineDigest.update(input, offset, len);
    }

    @Override
    public void engineUpdate(ByteBuffer input)
    {
        this.engineDigest.update(input);
    }

    @Override
    public byte[] engineDigest()
    {
        return this.engineDigest.digest();
    }

    public byte[] digest()
    {
        return this.engineDigest.digest();
    }

    /**
     * Input is appended to bytes already fed, so update(a) followed by digest(b) hashes a then b.
     */
    public byte[] digest(byte input[])
    {
        update(input);
        return digest();
    }

    @Override
    public int engineDigest(byte[] buf, int offset, int len) throws DigestException
    {
        // Writes the hash into buf from offset and returns its byte count; a len shorter than the
        // digest length makes the platform digest throw DigestException.
        return this.engineDigest.digest(buf, offset, len);
    }

    @Override
    public void engineReset()
    {
        // Discards the bytes fed so far without producing a hash.
        this.engineDigest.reset();
    }
}
