/*
 * Process-wide singleton, created lazily under the class lock. enqueue passes only the request's
 * data bundle to PlayServices and returns the answer as a finished task.
 */
package rpc;

import android.content.Context;
import android.os.Bundle;

import standin.PlayServices;

import tasks.TaskResult;

/**
 * The one connection to Play services' messenger; each request takes the next id.
 */
public final class RpcConnection {
    private static RpcConnection instance;
    public final Context context;
    public int nextId;

    private RpcConnection(Context context) {
        this.context = context;
    }

    public static synchronized RpcConnection getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // keep an activity alive. Later calls ignore their context argument.
            instance = new RpcConnection(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Hands the request over and gives Play services' answer.
     */
    public TaskResult enqueue(RpcRequest request) {
        Bundle answer = PlayServices.INSTANCE.answer(context.getPackageName(), request.data);
        return TaskResult.forResult(answer);
    }
}
