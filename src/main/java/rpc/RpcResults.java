/*
 * Holds UNWRAP, the continuation that turns an error-carrying Play services answer into a failed
 * task.
 */
package rpc;

import android.os.Bundle;

import app.support.util.TaskUtils;

import java.io.IOException;

import tasks.TaskResult;

public final class RpcResults {
    /**
     * An answer holding "error" becomes a failure with that text; any other answer passes.
     */
    public static final TaskResult.Continuation UNWRAP = task -> {
        // await rethrows an earlier failure as ExecutionException, which TaskResult.then unwraps
        // to its cause, so such a failure passes through with its own type.
        Bundle answer = (Bundle) task.await();
        if (answer != null && answer.containsKey("error")) {
            return TaskUtils.forException(new IOException(answer.getString("error")));
        }
        return task;
    };
}
