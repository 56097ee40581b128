/*
 * The shared supplier shape behind CachedValue, ProviderEntry and EntryBuilder.
 */
package lazy;

/**
 * Gives a value each time it is asked.
 */
public interface ValueSource {
    Object get();
}
