// Stand-in for the minified name of Kotlin's string checks; hands on to kotlin-stdlib.
package E6;

import kotlin.text.StringsKt;

public final class f_2 {
    /**
     * True when the text is empty or only whitespace.
     */
    public static boolean l(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
