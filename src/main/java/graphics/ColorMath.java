/*
 * Alpha-composites two ARGB colours using integer arithmetic: blend works out the combined alpha,
 * then channel mixes each colour channel, weighted by the two alphas.
 */
package graphics;

import android.graphics.Color;

public final class ColorMath {
    /**
     * The foreground colour composited over the background with the usual source-over rule.
     */
    public static int blend(int foreground, int background) {
        int fgAlpha = Color.alpha(foreground);
        int bgAlpha = Color.alpha(background);
        // Example: two alphas of 128 give 255 - 127 * 127 / 255 = 255 - 63 = 192.
        int alpha = 255 - (255 - fgAlpha) * (255 - bgAlpha) / 255;
        // Both colours are fully transparent, and returning early avoids dividing by zero in
        // channel.
        if (alpha == 0) {
            return 0;
        }
        int red = channel(Color.red(foreground), fgAlpha, Color.red(background), bgAlpha, alpha);
        int green = channel(Color.green(foreground), fgAlpha, Color.green(background), bgAlpha, alpha);
        int blue = channel(Color.blue(foreground), fgAlpha, Color.blue(background), bgAlpha, alpha);
        return Color.argb(alpha, red, green, blue);
    }

    private static int channel(int fg, int fgAlpha, int bg, int bgAlpha, int alpha) {
        // Uses truncating division. For example, red 255 at alpha 128 over red 0 at alpha 255
        // gives a combined alpha of 255, and (255 * 255 * 128) / (255 * 255) = 128.
        return (fg * 255 * fgAlpha + bg * bgAlpha * (255 - fgAlpha)) / (alpha * 255);
    }
}
