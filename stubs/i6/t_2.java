// Stand-in for the minified name of Kotlin's empty list; hands on to kotlin-stdlib.
package i6;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class t_2 {
    public static final List X = CollectionsKt.emptyList();
}
