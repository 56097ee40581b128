/*
 * A single-constant enum whose only value is DEFAULT.
 */
package auth;

public enum AuthDefaults {
    DEFAULT
}
