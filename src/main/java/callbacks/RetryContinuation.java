/*
 * A TaskResult continuation that retries one failed request through RpcClient with the same
 * extras.
 */
package callbacks;

import android.os.Bundle;

import java.util.concurrent.ExecutionException;

import rpc.RpcClient;

import tasks.TaskResult;

/**
 * Gives the first answer, or when it failed, the answer to the same request sent once more.
 */
public final class RetryContinuation implements TaskResult.Continuation {
    public final RpcClient client;
    public final Bundle extras;
    public final int kind;

    public RetryContinuation(RpcClient client, Bundle extras, int kind) {
        this.client = client;
        this.extras = extras;
        this.kind = kind;
    }

    @Override
    public Object then(TaskResult task) throws Exception {
        try {
            // await throws ExecutionException when the first task failed, which starts the single
            // retry.
            return task.await();
        } catch (ExecutionException e) {
            // Blocks on the second answer; if it fails too, its ExecutionException goes to the
            // caller with no further retry.
            return client.send(extras).await();
        }
    }
}
