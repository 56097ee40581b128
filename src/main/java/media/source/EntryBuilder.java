/*
 * Serves two separate uses through two constructors. The four-argument form records a binding
 * request whose get always throws IllegalStateException naming the id. The expectedSize form
 * collects entries with put, noting any key put twice, and build turns them into a FixedMap.
 */
package media.source;

import collect.FixedMap;

import fcm.core.AppComponent;
import fcm.core.ServiceGraph;

import java.util.LinkedHashMap;
import java.util.Map;

import lazy.ValueSource;

/**
 * Either one of ServiceGraph's bindings, picked by id, or a builder of a FixedMap, made with the
 * expected size.
 */
public final class EntryBuilder implements ValueSource {
    public AppComponent component;
    public ServiceGraph graph;
    public int id;
    public int kind;
    private final Map<Object, Object> entries;
    private boolean duplicated;

    public EntryBuilder(AppComponent component, ServiceGraph graph, int id, int kind) {
        this.component = component;
        this.graph = graph;
        this.id = id;
        this.kind = kind;
        // Null in this form, so put and build only work on a builder made with expectedSize.
        this.entries = null;
    }

    public EntryBuilder(int expectedSize) {
        // expectedSize only sets the initial capacity, and insertion order is kept through to the
        // FixedMap.
        this.entries = new LinkedHashMap<>(expectedSize);
    }

    @Override
    public Object get() {
        throw new IllegalStateException("No binding in this program for id " + id);
    }

    public EntryBuilder put(Object key, Object value) {
        // Example: put(a, 1) then put(a, 2) sets duplicated; build(false) keeps a=2, and
        // build(true) throws.
        duplicated |= entries.put(key, value) != null;
        return this;
    }

    /**
     * With throwOnDuplicate, a key put twice fails; otherwise its last value is kept.
     */
    public FixedMap build(boolean throwOnDuplicate) {
        if (throwOnDuplicate && duplicated) {
            throw new IllegalArgumentException("Multiple entries with same key");
        }
        // FixedMap copies the entries, so puts made after build do not change maps already built.
        return new FixedMap(entries);
    }
}
