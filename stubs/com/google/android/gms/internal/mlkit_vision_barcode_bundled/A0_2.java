// Stand-in for a minified class of shared outlined helpers: string building and an unexpected entry.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.Iterator;

public final class A0_2 {
    /**
     * Appends both strings and returns the built text.
     */
    public static String i(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * The error to throw for an entry that should not be there: the next one of the iterator.
     */
    public static ClassCastException d(Iterator iterator) {
        return new ClassCastException("Unexpected entry: " + iterator.next());
    }
}
