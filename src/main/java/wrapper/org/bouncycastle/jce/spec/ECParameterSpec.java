/*
 * Empty elliptic-curve parameter type, usable wherever an AlgorithmParameterSpec is expected.
 */
package wrapper.org.bouncycastle.jce.spec;

import wrapper.java.security.spec.AlgorithmParameterSpec;

public class ECParameterSpec implements AlgorithmParameterSpec {

}
