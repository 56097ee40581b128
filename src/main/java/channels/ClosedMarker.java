package channels;

/** What BufferedChannel.poll gives once the channel is closed and empty. */
public final class ClosedMarker {
    public final Throwable cause;

    public ClosedMarker(Throwable cause) {
        this.cause = cause;
    }
}
