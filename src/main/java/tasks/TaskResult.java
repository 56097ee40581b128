/*
 * One-shot result cell backed by a latch. setResult or setException stores the outcome and opens
 * the latch, and await blocks until then. continueWith and continueWithTask submit a job that
 * waits on this task, runs the continuation and fills a new task with the outcome, so chains
 * finish in order.
 */
package tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * The result or failure of some work, and what to run once it is finished.
 */
public final class TaskResult {
    /**
     * Gets a finished task; continueWith keeps its answer, continueWithTask the task it gives.
     */
    public interface Continuation {
        Object then(TaskResult task) throws Exception;
    }

    /**
     * countDown happens-before a returning await, so a reader that waited sees the result or
     * exception written before it.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    private Object result;
    private Exception exception;

    public static TaskResult forResult(Object result) {
        TaskResult task = new TaskResult();
        task.setResult(result);
        return task;
    }

    public void setResult(Object result) {
        this.result = result;
        finished.countDown();
    }

    public void setException(Exception exception) {
        this.exception = exception;
        finished.countDown();
    }

    /**
     * Waits until finished; a failure comes out wrapped in ExecutionException.
     */
    public Object await() throws ExecutionException, InterruptedException {
        finished.await();
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return result;
    }

    public TaskResult continueWith(Executor executor, Continuation continuation) {
        return then(executor, continuation, false);
    }

    public TaskResult continueWithTask(Executor executor, Continuation continuation) {
        return then(executor, continuation, true);
    }

    private TaskResult then(Executor executor, Continuation continuation, boolean givesTask) {
        TaskResult next = new TaskResult();
        executor.execute(() -> {
            try {
                // The job waits here for this task. On an executor that runs jobs on the
                // submitting thread, continueWith itself blocks until this task finishes.
                finished.await();
                Object answer = continuation.then(this);
                // For continueWithTask the returned task is awaited and its result copied, so next
                // finishes only when that inner task does. A null return fails next with
                // NullPointerException.
                next.setResult(givesTask ? ((TaskResult) answer).await() : answer);
            } catch (ExecutionException e) {
                // An ExecutionException from either await is unwrapped to its cause, so a failure
                // keeps its original exception type along a chain.
                next.setException((Exception) e.getCause());
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }
}
