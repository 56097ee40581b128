/*
 * Immutable holder for one request; RpcConnection.enqueue reads only its data bundle.
 */
package rpc;

import android.os.Bundle;

/**
 * One request to Play services: its id, message type and data.
 */
public final class RpcRequest {
    public final int id;
    public final int what;
    public final Bundle data;
    public final int kind;

    public RpcRequest(int id, int what, Bundle data, int kind) {
        this.id = id;
        this.what = what;
        this.data = data;
        this.kind = kind;
    }
}
