// Stand-in for the minified name of Kotlin's enum entries list; hands on to kotlin-stdlib.
package o6;

import java.util.List;

import kotlin.enums.EnumEntriesKt;

public final class b_2<E extends Enum<E>> implements a_2 {
    public final List<E> entries;

    public b_2(E[] values) {
        this.entries = EnumEntriesKt.enumEntries(values);
    }
}
