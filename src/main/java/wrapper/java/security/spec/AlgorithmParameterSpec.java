package wrapper.java.security.spec;

/**
 * This interface specifies an algorithm parameter specification, which is a
 * transparent representation of the sets of parameters
 * used with an algorithm.
 * 
 * <p> A transparent parameter specification is one which allows direct
 * access to the individual parameter values.
 *
 */

public interface AlgorithmParameterSpec extends java.security.spec.AlgorithmParameterSpec {
}
