package heartbeat;

/**
 * Tells which heartbeat, if any, a request carries.
 */
public interface HeartbeatSource {
}
