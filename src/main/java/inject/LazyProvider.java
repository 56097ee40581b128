package inject;

import lazy.ValueSource;

/**
 * A value source that makes its value on the first get.
 */
public interface LazyProvider extends ValueSource {
}
