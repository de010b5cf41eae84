/*
 * Declares, as abstract engine methods for subclasses, the provider side of algorithm parameters:
 * initializing from a spec or from bytes in a default or named format, encoding back to bytes,
 * returning a spec of a requested class, and giving a text description.
 */
package wrapper.java.security;

import java.io.IOException;

import wrapper.java.security.spec.AlgorithmParameterSpec;
import wrapper.java.security.spec.InvalidParameterSpecException;

/**
 * AlgorithmParametersSpi is a wrapper for Java equivalent class.
 * 
 */
public abstract class AlgorithmParametersSpi
{
    protected abstract byte[] engineGetEncoded() throws IOException;

    protected abstract byte[] engineGetEncoded(String format) throws IOException;

    protected abstract AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException;

    protected abstract void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException;

    protected abstract void engineInit(byte[] params) throws IOException;

    protected abstract void engineInit(byte[] params, String format) throws IOException;

    protected abstract String engineToString();

}
