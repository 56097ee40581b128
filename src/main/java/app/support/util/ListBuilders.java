package app.support.util;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListBuilders {
    public static j6.c_2 newListBuilder() {
        return new j6.c_2();
    }

    /**
     * The read-only list of what was added.
     */
    public static List build(j6.c_2 builder) {
        return CollectionsKt.build(builder.list);
    }
}
