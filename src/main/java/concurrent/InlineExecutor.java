/*
 * An Executor with no threads of its own.
 */
package concurrent;

import java.util.concurrent.Executor;

/**
 * Runs each task at once on the calling thread.
 */
public class InlineExecutor implements Executor {
    public final int kind;

    public InlineExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        // Runs before execute returns, and any exception reaches the caller of execute.
        command.run();
    }
}
