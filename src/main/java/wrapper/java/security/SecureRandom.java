package wrapper.java.security;

import com.dralenia.common.log.Log;

/**
 * This class provides a cryptographically strong random number
 * generator (RNG).
 *
 * <p> Typical callers of SecureRandom invoke the following methods
 * to retrieve random bytes:
 *
 * <pre>
 *     SecureRandom random = new SecureRandom();
 *     byte bytes[] = new byte[20];
 *     random.nextBytes(bytes);
 * </pre>
 */

public class SecureRandom extends java.security.SecureRandom {

    /*
     * The wrapped generator, if any.
     */
    private java.security.SecureRandom secureRandom;

    /**
     * Constructs a secure random number generator (RNG).
     *
     * <p> You can obtain a {@code SecureRandom} for a given algorithm
     * by calling {@link #getInstance getInstance(<algorithm>)}.
     */
    public SecureRandom() {

    }

    /**
     * Creates a SecureRandom object wrapping the given generator.
     *
     * @param random the wrapped generator.
     */
    protected SecureRandom(java.security.SecureRandom random) {
        // Held by reference, and getSecureRandom returns this same object.
        secureRandom = random;
    }

    /**
     * Fills the given array with random bytes.
     *
     * @param bytes the array to be filled in with random bytes.
     */
    @Override
    public synchronized void nextBytes(byte[] bytes) {
        if (secureRandom != null) {
            secureRandom.nextBytes(bytes);
        } else {
            super.nextBytes(bytes);
        }
    }

    /**
     * Null when the object was built with the public no-argument constructor.
     */
    public java.security.SecureRandom getSecureRandom() {
        return secureRandom;
    }

    /**
     * Returns a {@code SecureRandom} object that implements the
     * specified Random Number Generator (RNG) algorithm.
     *
     * @param algorithm the name of the RNG algorithm.
     *
     * @return the new {@code SecureRandom} object.
     *
     * @exception NoSuchAlgorithmException if no {@code Provider} supports a
     *          {@code SecureRandomSpi} implementation for the
     *          specified algorithm.
     *
     */
    public static SecureRandom getInstance(String algorithm)
            throws NoSuchAlgorithmException
    {
        // Failures are logged and rethrown as this package's exception, with the message kept and
        // the cause dropped.
        try
        {
            return new SecureRandom(java.security.SecureRandom.getInstance(algorithm));
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.v(SecureRandom.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * Returns a {@code SecureRandom} object that implements the
     * specified Random Number Generator (RNG) algorithm.
     *
     * @param algorithm the name of the RNG algorithm.
     *
     * @param provider the {@code Provider} object.
     *
     * @return the new {@code SecureRandom} object.
     *
     * @exception IllegalArgumentException if the provider is null.
     * @exception NoSuchAlgorithmException if a {@code SecureRandomSpi}
     *          implementation for the specified algorithm is not
     *          available from the specified {@code Provider} object.
     *
     */
    public static SecureRandom getInstance(String algorithm,
                                           Provider provider) throws NoSuchAlgorithmException
    {
        // The wrapper Provider is itself a platform Provider, so it is passed straight through to
        // the platform lookup.
        try
        {
            return new SecureRandom(java.security.SecureRandom.getInstance(algorithm, provider));
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.v(SecureRandom.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

}
