/*
 * Adds no members, so it is an ECParameterSpec under a distinct type name.
 */
package wrapper.org.bouncycastle.jce.spec;

public class ECNamedCurveParameterSpec extends ECParameterSpec {

}
