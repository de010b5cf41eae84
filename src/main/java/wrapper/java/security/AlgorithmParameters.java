/*
 * Wraps one library AlgorithmParameters object, made through the getInstance factories, and
 * forwards each call to it. Library checked exceptions that have wrapper counterparts are logged
 * and rethrown as the wrapper type carrying only the message, while IOException passes through as
 * it is. Per the library, the object must be initialized once through one of the init methods
 * before its encoding or a parameter spec can be read.
 */
package wrapper.java.security;

import com.dralenia.common.log.Log;

import java.io.IOException;

import wrapper.java.security.spec.AlgorithmParameterSpec;
import wrapper.java.security.spec.InvalidParameterSpecException;

/**
 * AlgorithmParameters is a wrapper for Java equivalent class.
 * 
 */
public class AlgorithmParameters
{
    /**
     * Java AlgorithmParameters instance.
     */
    private java.security.AlgorithmParameters parameters;

    public final String getAlgorithm()
    {
        return this.parameters.getAlgorithm();
    }

    public final byte[] getEncoded() throws IOException
    {
        return this.parameters.getEncoded();
    }

    public final byte[] getEncoded(final String format) throws IOException
    {
        return this.parameters.getEncoded(format);
    }

    /**
     * Looks up parameters for the algorithm among the installed providers and stores the library
     * object in a fresh wrapper; an unknown algorithm name is logged and becomes the wrapper
     * NoSuchAlgorithmException.
     */
    public static AlgorithmParameters getInstance(final String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        try
        {
            final java.security.AlgorithmParameters algorithmParameters = java.security.AlgorithmParameters.getInstance(algorithm);

            final AlgorithmParameters parammeters = new AlgorithmParameters();

            parammeters.parameters = algorithmParameters;

            return parammeters;
        }
        catch (final java.security.NoSuchAlgorithmException e)
        {
            Log.v(AlgorithmParameters.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * Same lookup restricted to the named provider; an unregistered provider name becomes the
     * wrapper NoSuchProviderException.
     */
    public static AlgorithmParameters getInstance(final String algorithm, final String provider) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        try
        {
            final java.security.AlgorithmParameters algorithmParameters = java.security.AlgorithmParameters.getInstance(algorithm, provider);

            final AlgorithmParameters parammeters = new AlgorithmParameters();

            parammeters.parameters = algorithmParameters;

            return parammeters;
        }
        catch (final java.security.NoSuchAlgorithmException e)
        {
            Log.v(AlgorithmParameters.class.getSimpleName(), "", e);
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        catch (final java.security.NoSuchProviderException e)
        {
            Log.v(AlgorithmParameters.class.getSimpleName(), "", e);
            throw new NoSuchProviderException(e.getMessage());
        }
    }

    /**
     * The wrapper spec is handed to the library init directly; a spec of the wrong kind for this
     * algorithm is rethrown as the wrapper InvalidParameterSpecException.
     */
    public final void init(final AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        try
        {
            this.parameters.init(paramSpec);
        }
        catch (final java.security.spec.InvalidParameterSpecException e)
        {
            Log.v(AlgorithmParameters.class.getSimpleName(), "", e);
            throw new InvalidParameterSpecException(e.getMessage());
        }
    }

    /**
     * Decodes params in the algorithm's primary encoding; malformed bytes throw IOException from
     * the library.
     */
    public final void init(final byte[] params) throws IOException
    {
        this.parameters.init(params);
    }

    public final void init(final byte[] params, final String format) throws IOException
    {
        this.parameters.init(params, format);
    }

    @Override
    public final String toString()
    {
        return this.parameters.toString();
    }

    /**
     * paramSpec names the spec class wanted; if the parameters cannot be given in that form, the
     * library exception is rethrown as the wrapper type.
     */
    public final java.security.spec.AlgorithmParameterSpec getParameterSpec(final Class paramSpec) throws InvalidParameterSpecException
    {
        try
        {
            // The library result is handed on as it is: a library spec is no wrapper
            // AlgorithmParameterSpec.
            return this.parameters.getParameterSpec(paramSpec);
        }
        catch (final java.security.spec.InvalidParameterSpecException e)
        {
            Log.v(AlgorithmParameters.class.getSimpleName(), "", e);
            throw new InvalidParameterSpecException(e.getMessage());
        }
    }

}
