package widget;

public final class DrawableUtils {
    public static final int[] STATE_SET = new int[0];
}
