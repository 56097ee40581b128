/*
 * Shared executor. The private constructor makes INSTANCE the only one, and RpcClient chains its
 * continuations on it.
 */
package rpc;

import concurrent.InlineExecutor;

public final class DirectExecutor extends InlineExecutor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {
        super(0);
    }
}
