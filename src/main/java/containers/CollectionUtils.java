/*
 * Copies any collection into a new ArrayList, in the collection's iteration order.
 */
package containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils {
    /**
     * A new list holding the elements in their order.
     */
    public static List<Object> toList(Collection<?> elements) {
        return new ArrayList<>(elements);
    }
}
