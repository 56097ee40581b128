/*
 * Double-checked locking over a volatile field: the usual path reads value without locking, and
 * only the first callers take the lock.
 */
package lazy;

import inject.LazyProvider;

/**
 * Asks its factory once, on the first get, and keeps the answer for every later get.
 */
public final class CachedValue implements LazyProvider {
    public static final Object UNINITIALIZED = new Object();
    public volatile Object value;
    public ValueSource factory;

    @Override
    public Object get() {
        Object result = value;
        // Relies on value starting as UNINITIALIZED, as Caching.cached sets it; a bare new
        // instance returns null.
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    // If the factory throws, value stays UNINITIALIZED and the factory is kept, so
                    // the next get tries again.
                    result = factory.get();
                    value = result;
                    // Dropped once used, so whatever it holds can be collected.
                    factory = null;
                }
            }
        }
        return result;
    }
}
