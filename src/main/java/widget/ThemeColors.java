/*
 * Resolves a theme attribute to a ColorStateList through obtainStyledAttributes and derives single
 * colours from it. getThemeAttrColor takes the list's default colour, and
 * getDisabledThemeAttrColor scales that colour's alpha. The state-set arrays are shared public
 * constants, so callers must not modify them.
 */
package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Colours read from the context's theme, and the state sets tint lists are keyed by.
 */
public final class ThemeColors {
    /**
     * A negative attribute id means the state must be absent, so this set matches views that are
     * not enabled.
     */
    public static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * An empty state set matches every state, so in a state list it serves as the fallback entry.
     */
    public static final int[] EMPTY_STATE_SET = new int[0];

    /**
     * The theme's colour for attr, or 0 when the theme leaves it unset.
     */
    public static int getThemeAttrColor(Context context, int attr) {
        ColorStateList list = getThemeAttrColorStateList(context, attr);
        return list == null ? 0 : list.getDefaultColor();
    }

    /**
     * The theme's colour for attr with its alpha scaled by the theme's disabledAlpha.
     */
    public static int getDisabledThemeAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);
        int color = getThemeAttrColor(context, attr);
        // Only alpha changes: with alpha 255 and a disabledAlpha of 0.5, the new alpha is
        // round(127.5) = 128. RGB stays as read.
        return Color.argb(Math.round(Color.alpha(color) * value.getFloat()), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The theme's colour list for attr, or null when the theme leaves it unset.
     */
    public static ColorStateList getThemeAttrColorStateList(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            // The list is taken before finally recycles the array, so the returned value is
            // obtained while the array is still valid.
            return array.getColorStateList(0);
        } finally {
            array.recycle();
        }
    }
}
