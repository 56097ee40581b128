// Stand-in for androidx.security's master key. The real key lives in the device's key store,
// which this machine lacks: the key built here only names its scheme.
package androidx.security.crypto;

import android.content.Context;

public final class MasterKey {
    public final KeyScheme keyScheme;

    MasterKey(KeyScheme keyScheme) {
        this.keyScheme = keyScheme;
    }

    public enum KeyScheme {
        AES256_GCM
    }

    public static final class Builder {
        public KeyScheme keyScheme;

        public Builder(Context context) {
        }

        public Builder setKeyScheme(KeyScheme scheme) {
            this.keyScheme = scheme;
            return this;
        }

        public MasterKey build() {
            // With no scheme set this builds anyway; the library's build throws
            // IllegalArgumentException.
            return new MasterKey(keyScheme);
        }
    }
}
