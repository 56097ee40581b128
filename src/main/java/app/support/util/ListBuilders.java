/*
 * Creates and finishes Kotlin's ListBuilder from Java using raw types; build returns the list made
 * from what was added to that builder.
 */
package app.support.util;

import java.util.List;

import kotlin.collections.builders.ListBuilder;

public final class ListBuilders {
    public static ListBuilder newListBuilder() {
        return new ListBuilder();
    }

    /**
     * The read-only list of what was added.
     */
    public static List build(ListBuilder builder) {
        return builder.build();
    }
}
