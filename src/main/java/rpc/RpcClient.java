/*
 * Gets Play services' answer synchronously through PlayServices and wraps it in an already
 * finished TaskResult. It then chains RpcResults.UNWRAP, so an answer that carries an error key
 * comes back as a failed task.
 */
package rpc;

import android.content.Context;
import android.os.Bundle;

import gms.ServiceMetadata;

import standin.PlayServices;

import tasks.TaskResult;

/**
 * Sends registration requests straight to Play services, the way older versions take them.
 */
public final class RpcClient {
    public final Context context;
    public final ServiceMetadata metadata;

    public RpcClient(Context context, ServiceMetadata metadata) {
        this.context = context;
        this.metadata = metadata;
    }

    public TaskResult send(Bundle extras) {
        Bundle answer = PlayServices.INSTANCE.answer(context.getPackageName(), extras);
        return TaskResult.forResult(answer).continueWithTask(DirectExecutor.INSTANCE, RpcResults.UNWRAP);
    }
}
