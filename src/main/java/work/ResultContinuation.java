/*
 * Continuation whose then returns the incoming task itself, so with continueWithTask the next task
 * ends with this task's result or failure.
 */
package work;

import fcm.core.RequestBuilder;

import tasks.TaskResult;

/**
 * Hands the task's result, or its failure, on unchanged.
 */
public final class ResultContinuation implements TaskResult.Continuation {
    public final RequestBuilder builder;
    public final int kind;

    public ResultContinuation(RequestBuilder builder, int kind) {
        this.builder = builder;
        this.kind = kind;
    }

    @Override
    public Object then(TaskResult task) {
        return task;
    }
}
