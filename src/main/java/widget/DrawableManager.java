/*
 * Wraps context.getDrawable and keeps one process-wide cache of PorterDuffColorFilter objects, so
 * equal colour and mode pairs share a filter.
 */
package widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads drawables and hands out colour filters, one per colour and mode.
 */
public final class DrawableManager {
    private static final Map<String, PorterDuffColorFilter> FILTERS = new HashMap<>();

    public Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    /**
     * Callers hold the TintHelper class lock, which guards the cache.
     */
    public static PorterDuffColorFilter getColorFilter(int color, PorterDuff.Mode mode) {
        // The key joins the colour's decimal int and the mode name: opaque black with SRC_IN gives
        // "-16777216:SRC_IN". Entries are never removed.
        return FILTERS.computeIfAbsent(color + ":" + mode, key -> new PorterDuffColorFilter(color, mode));
    }
}
