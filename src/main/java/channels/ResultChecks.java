/*
 * Lets Java code test a Kotlin Result value, throwing the failure it holds and letting any other
 * element pass.
 */
package channels;

import kotlin.ResultKt;

public final class ResultChecks {
    /**
     * Rethrows the exception of an element made by kotlin.ResultKt.createFailure; others pass.
     */
    public static void check(Object element) {
        ResultKt.throwOnFailure(element);
    }
}
