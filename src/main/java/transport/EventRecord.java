/*
 * Immutable bundle of one event's transport name, code, payload, two millisecond times and
 * metadata map. The boxed fields can be null, and the map is stored by reference, so later changes
 * to it show through.
 */
package transport;

import java.util.HashMap;

/**
 * One event ready to send; code may be null.
 */
public final class EventRecord {
    public final String transportName;
    public final Integer code;
    public final EncodedPayload encodedPayload;
    public final Long eventMillis;
    public final Long uptimeMillis;
    public final HashMap autoMetadata;

    public EventRecord(String transportName, Integer code, EncodedPayload encodedPayload, Long eventMillis, Long uptimeMillis, HashMap autoMetadata) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.autoMetadata = autoMetadata;
    }
}
