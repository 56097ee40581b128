/*
 * A marker interface for players that declares no methods.
 */
package media.common;

public interface Player {
}
