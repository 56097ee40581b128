/*
 * Holds the default tint blend mode. SRC_IN draws the tint colour only where the drawable itself
 * has pixels.
 */
package widget;

import android.graphics.PorterDuff;

public final class TintHelper {
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
}
