/*
 * Runnable that writes entry into HeartbeatStorage under GLOBAL_TAG when run, so the write can go
 * to an executor instead of running inline.
 */
package runnables;

import heartbeat.HeartbeatStorage;

/**
 * Records a sent global heartbeat off the caller's thread.
 */
public final class StorageTask implements Runnable {
    public final HeartbeatStorage storage;
    public final String entry;
    public final int kind;

    public StorageTask(HeartbeatStorage storage, String entry, int kind) {
        this.storage = storage;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void run() {
        storage.record(HeartbeatStorage.GLOBAL_TAG, entry);
    }
}
