// Stand-in for the minified master key builder of androidx.security. The real key lives in the
// device's key store, which this machine lacks: the key built here only names its scheme.
package x;

import android.content.Context;

public final class C_2 {
    public y2.g_2 keyScheme;

    public C_2(Context context) {
    }

    /**
     * Sets the key scheme.
     */
    public C_2 c(y2.g_2 scheme) {
        this.keyScheme = scheme;
        return this;
    }

    /**
     * Builds the master key.
     */
    public c2.c_2 b() {
        return new c2.c_2(keyScheme);
    }
}
