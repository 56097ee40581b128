/*
 * Hands the call to Context.getColorStateList, which throws Resources.NotFoundException for an
 * unknown id.
 */
package app.support.util;

import android.content.Context;
import android.content.res.ColorStateList;

public final class ColorResources {
    /**
     * The colour resource as a state list, resolved against the context's theme.
     */
    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }
}
