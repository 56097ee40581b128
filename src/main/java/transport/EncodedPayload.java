package transport;

/**
 * The encoded body of an event.
 */
public final class EncodedPayload {
}
