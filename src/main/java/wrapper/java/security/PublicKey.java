package wrapper.java.security;

/**
 * A public key. This interface contains no methods or constants.
 * It merely serves to group (and provide type safety for) all public key
 * interfaces.
 * <p>
 * Note: The specialized public key interfaces extend this interface.
 * See, for example, the {@code DSAPublicKey} interface in
 * {@link wrapper.java.security.interfaces.DSAPublicKey}.
 * <p>
 * Implementations should override the Object.{@link Object#equals(Object)
 * equals} and {@link Object#hashCode() hashCode} methods and provide
 * security providers with consistent implementations of those methods
 * in order to meet the security requirements documented in the
 * {@link Key} interface.
 */


public interface PublicKey extends Key, java.security.PublicKey {
}
