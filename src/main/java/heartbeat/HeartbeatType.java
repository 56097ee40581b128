/*
 * Heartbeat kinds with their numeric codes: NONE is 0 and GLOBAL is 2.
 */
package heartbeat;

public enum HeartbeatType {
    NONE(0),
    GLOBAL(2);

    private final int code;

    HeartbeatType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
