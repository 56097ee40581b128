/*
 * A ValueSource for one AppComponent binding; Helpers.lazyProvider wraps it in a CachedValue so
 * that get succeeds at most once.
 */
package base;

import fcm.core.AppComponent;

import lazy.ValueSource;

/**
 * Makes the value of one of AppComponent's bindings, picked by id.
 */
public final class ProviderEntry implements ValueSource {
    public final int id;
    public final int kind;
    public final AppComponent component;

    public ProviderEntry(int id, int kind, AppComponent component) {
        this.id = id;
        this.kind = kind;
        this.component = component;
    }

    @Override
    public Object get() {
        // The context is the only binding whose class this program holds.
        if (id == 1) {
            return component.getContext();
        }
        // Every id except 1 throws IllegalStateException naming the id, on each call.
        throw new IllegalStateException("No binding in this program for id " + id);
    }
}
