package wrapper.java.security;

/**
 * This interface represents a key object.
 * 
 */
public interface Key extends java.security.Key
{
/**
 * Adds no members; any implementation must satisfy java.security.Key as well.
 */
;
}
