/*
 * Builds cached value sources for AppComponent bindings, and joins strings.
 */
package base;

import fcm.core.AppComponent;

import lazy.Caching;
import lazy.ValueSource;

public final class Helpers {
    /**
     * The component's binding for id, computed on the first get and then kept.
     */
    public static ValueSource lazyProvider(AppComponent component, int id) {
        // Id 1 gives the component's context. Any other id throws on every get, because
        // CachedValue keeps nothing after a failure.
        return Caching.cached(new ProviderEntry(id, 1, component));
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
