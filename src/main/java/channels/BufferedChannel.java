/*
 * A queue shared between threads with a one-way closed flag: offer adds elements until close, and
 * poll drains them in order, then signals the close with a ClosedMarker. All three methods lock
 * the channel, so a close cannot interleave with an offer or a poll.
 */
package channels;

import java.util.ArrayDeque;

/**
 * A queue of elements that can be closed once; what is buffered stays readable after the close.
 */
public final class BufferedChannel {
    private final ArrayDeque<Object> buffer = new ArrayDeque<>();
    private boolean closed;

    /**
     * Buffers the element; false once the channel is closed.
     */
    public synchronized boolean offer(Object element) {
        if (closed) {
            return false;
        }
        buffer.addLast(element);
        return true;
    }

    /**
     * True only for the call that closes the channel; cancel also drops what is buffered.
     */
    public synchronized boolean close(Throwable cause, boolean cancel) {
        // A second close changes nothing, even when cancel is set.
        if (closed) {
            return false;
        }
        closed = true;
        if (cancel) {
            buffer.clear();
        }
        return true;
    }

    /**
     * The oldest buffered element; when none is left, a ClosedMarker after the close, else null.
     */
    public synchronized Object poll() {
        if (!buffer.isEmpty()) {
            return buffer.removeFirst();
        }
        // A new marker on each call, so test for it by type. For example, after offer a, offer b
        // and close, polls give a, then b, then markers.
        return closed ? new ClosedMarker() : null;
    }
}
