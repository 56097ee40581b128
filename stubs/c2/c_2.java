// Stand-in for the minified master key of androidx.security (see x.C_2).
package c2;

public final class c_2 {
    public final y2.g_2 keyScheme;

    public c_2(y2.g_2 keyScheme) {
        this.keyScheme = keyScheme;
    }
}
