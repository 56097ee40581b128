/*
 * A read-only map over a copy of the entries it is given.
 */
package collect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that does not change after it is made.
 */
public final class FixedMap {
    private final Map<Object, Object> entries;

    public FixedMap(Map<Object, Object> entries) {
        // LinkedHashMap keeps the source's iteration order; get gives null both for a missing key
        // and for a key mapped to null.
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public Object get(Object key) {
        return entries.get(key);
    }
}
