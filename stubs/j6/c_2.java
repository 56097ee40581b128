// Stand-in for the minified name of Kotlin's list builder; hands on to kotlin-stdlib.
package j6;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class c_2 {
    public final List<Object> list = CollectionsKt.createListBuilder();

    public boolean add(Object element) {
        return list.add(element);
    }
}
