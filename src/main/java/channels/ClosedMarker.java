package channels;

/**
 * What BufferedChannel.poll gives once the channel is closed and empty.
 */
public final class ClosedMarker {
}
