/*
 * Implements HeartbeatSource by holding the ValueSource that supplies its HeartbeatStorage.
 */
package heartbeat;

import lazy.ValueSource;

public final class HeartbeatController implements HeartbeatSource {
    /**
     * Gives the HeartbeatStorage.
     */
    public final ValueSource storageProvider;

    public HeartbeatController(ValueSource storageProvider) {
        this.storageProvider = storageProvider;
    }
}
