/*
 * Wraps a copy of the constructor's elements in a fixed-size list and gives read-only access to
 * it.
 */
package collect;

import java.util.Arrays;
import java.util.List;

/**
 * A list that does not change after it is made.
 */
public final class FixedList {
    private final List<Object> elements;

    public FixedList(Object... elements) {
        // Cloned, so later writes to the caller's array do not show here; get outside the range
        // throws IndexOutOfBoundsException.
        this.elements = Arrays.asList(elements.clone());
    }

    public int size() {
        return elements.size();
    }

    public Object get(int index) {
        return elements.get(index);
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public boolean contains(Object element) {
        return elements.contains(element);
    }
}
