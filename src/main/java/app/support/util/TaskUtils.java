/*
 * Connects TaskResult to blocking code: await waits on a task, and forException makes a task that
 * has already failed.
 */
package app.support.util;

import java.util.concurrent.ExecutionException;

import tasks.TaskResult;

public final class TaskUtils {
    /**
     * Waits for the task and gives its result; a failure comes out wrapped in ExecutionException.
     */
    public static Object await(TaskResult task) throws ExecutionException, InterruptedException {
        return task.await();
    }

    public static TaskResult forException(Exception exception) {
        TaskResult task = new TaskResult();
        // Set before the task is returned, so awaiting it throws at once.
        task.setException(exception);
        return task;
    }
}
