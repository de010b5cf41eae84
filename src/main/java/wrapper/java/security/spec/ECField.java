package wrapper.java.security.spec;

/**
 * This interface represents an elliptic curve (EC) finite field.
 */

public interface ECField extends java.security.spec.ECField {
}
