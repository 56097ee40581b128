// Stand-in for the minified name of Kotlin's collection functions; hands on to kotlin-stdlib.
package i6;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class l_2 {
    /**
     * Copies the elements into a new ArrayList.
     */
    public static <T> ArrayList<T> J(Collection<T> elements) {
        return CollectionsKt.toCollection(elements, new ArrayList<T>());
    }

    /**
     * The last count elements, the newest kept.
     */
    public static <T> List<T> G(int count, List<T> list) {
        return CollectionsKt.takeLast(list, count);
    }
}
