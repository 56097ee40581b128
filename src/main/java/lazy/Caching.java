/*
 * Builds a CachedValue ready for its first get.
 */
package lazy;

public final class Caching {
    /**
     * Wraps the source so that it is asked once and its value kept.
     */
    public static CachedValue cached(ValueSource source) {
        CachedValue cachedValue = new CachedValue();
        // Must be the marker, not null, or get would return null without asking the source.
        cachedValue.value = CachedValue.UNINITIALIZED;
        cachedValue.factory = source;
        return cachedValue;
    }
}
