/*
 * Integer arithmetic whose results come back as this wrapper type. Each operation rebuilds both
 * operands as plain java.math.BigInteger values from their decimal text, runs the library
 * operation, and parses the result's decimal text into a new wrapper. Constructors pass straight
 * to the library ones, so values behave exactly as library integers.
 */
package wrapper.java.math;

import wrapper.java.security.SecureRandom;

/**
 * BigInteger is wrapper for Java BigInteger class.
 * 
 */
public class BigInteger extends java.math.BigInteger
{
    /**
     * Signum 0 with an empty magnitude, which the library reads as the value zero.
     */
    public static final BigInteger ZERO = new BigInteger(0, new byte[0]);

    private static final int MAX_CONSTANT = 16;
    
    private static BigInteger[] posConst = new BigInteger[MAX_CONSTANT + 1];
    private static BigInteger[] negConst = new BigInteger[MAX_CONSTANT + 1];

    public BigInteger(final byte[] val)
    {
        super(val);
    }

    public BigInteger(final int signum, final byte[] magnitude)
    {
        super(signum, magnitude);
    }

    public BigInteger(final String val, final int radix)
    {
        super(val, radix);
    }

    public BigInteger(final String val)
    {
        super(val);
    }

    public BigInteger(final int numBits, final SecureRandom rnd)
    {
        super(numBits, rnd);
    }

    public BigInteger(final int bitLength, final int certainty, final SecureRandom rnd)
    {
        super(bitLength, certainty, rnd);
    }

    /**
     * Copies this value into a plain library integer through its decimal string, so the arithmetic
     * below runs on library instances and each result can then be re-wrapped.
     */
    private java.math.BigInteger getThis()
    {
        return new java.math.BigInteger(this.toString());
    }

    /**
     * Example: valueOf(-5) gets the library value -5, turns it into the text "-5" and parses that
     * into a wrapper.
     */
    public static BigInteger valueOf(final long val)
    {
        final java.math.BigInteger bigInteger = java.math.BigInteger.valueOf(val);

        return new BigInteger(bigInteger.toString());
    }

    public BigInteger add(final BigInteger val)
    {
        final java.math.BigInteger _val = new java.math.BigInteger(val.toString());

        return new BigInteger(getThis().add(_val).toString());
    }

    public BigInteger subtract(final BigInteger val)
    {
        final java.math.BigInteger _val = new java.math.BigInteger(val.toString());

        return new BigInteger(getThis().subtract(_val).toString());
    }

    public BigInteger multiply(final BigInteger val)
    {
        final java.math.BigInteger _val = new java.math.BigInteger(val.toString());

        return new BigInteger(getThis().multiply(_val).toString());
    }

    public BigInteger modInverse(final BigInteger m)
    {
        final java.math.BigInteger _m = new java.math.BigInteger(m.toString());

        return new BigInteger(getThis().modInverse(_m).toString());
    }

    /**
     * The library mod never returns a negative value and needs a positive modulus: -7 mod 3 gives
     * 2, and a modulus of 0 or less throws ArithmeticException.
     */
    public BigInteger mod(final BigInteger val)
    {
        final java.math.BigInteger _val = new java.math.BigInteger(val.toString());

        return new BigInteger(getThis().mod(_val).toString());
    }

    public BigInteger modPow(final BigInteger val, final BigInteger m)
    {
        final java.math.BigInteger _val = new java.math.BigInteger(val.toString());
        final java.math.BigInteger _m = new java.math.BigInteger(m.toString());

        return new BigInteger(getThis().modPow(_val, _m).toString());
    }
}
