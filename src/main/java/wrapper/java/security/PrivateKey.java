package wrapper.java.security;

/**
 * A private key. The purpose of this interface is to group (and provide type
 * safety for) all private key interfaces.
 * <p>
 * Note: The specialized private key interfaces extend this interface.
 * See, for example, the {@code DSAPrivateKey} interface in
 * {@link wrapper.java.security.interfaces.DSAPrivateKey}.
 * <p>
 * Implementations should override the default {@code destroy} and
 * {@code isDestroyed} implementations inherited from the
 * {@code Destroyable} interface if possible. In any case, both methods
 * must be implemented with thread-safe semantics.
 * <p>
 * Also, all implementations must be immutable. Objects returned from
 * methods such as {@link Key#getEncoded()} must be cloned.
 */

public interface PrivateKey extends Key, java.security.PrivateKey {
}
