package wrapper.java.security.spec;

/**
 * A (transparent) specification of the key materials
 * that constitute a cryptographic key.
 *
 * <p> A <i>key specification</i> is a transparent representation of the key
 * material that constitutes a key. A key specification may,
 * for instance, specify the big integer <i>p</i> used in conjunction with the
 * <i>DSA</i> signature algorithm. It may also, for example, specify the key material used in a
 * Triple DES secret key and their corresponding parity bits.
 * 
 * A transparent representation means that it is possible
 * to "retrieve" each key component value from the key spec
 *
 * A provider (for example, a hardware device) may elect to implement its own keys conforming
 * to the {@code SecretKey}, {@code PublicKey},
 * {@code PrivateKey} or {@code KeyPair} interface while not
 * making its keys available as transparent component values. Those keys are actually
 * (implicitly) converted to their corresponding key specifications
 *
 */

public interface KeySpec extends java.security.spec.KeySpec {
}
