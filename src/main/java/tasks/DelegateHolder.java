/*
 * Lets a ValueSource be handed out before the real one exists. setDelegate must run before the
 * first get; otherwise get throws NullPointerException.
 */
package tasks;

import lazy.ValueSource;

/**
 * Stands in for a provider made later: get forwards to the delegate once it is set.
 */
public final class DelegateHolder implements ValueSource {
    public final int kind;
    public ValueSource delegate;

    public DelegateHolder(int kind) {
        this.kind = kind;
    }

    public static void setDelegate(DelegateHolder holder, ValueSource delegate) {
        holder.delegate = delegate;
    }

    @Override
    public Object get() {
        return delegate.get();
    }
}
