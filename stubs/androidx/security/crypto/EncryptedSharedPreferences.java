// Stand-in for androidx.security's encrypted preferences. Without the device's key store there is
// no master key to encrypt with, so the values are kept in a private preferences file of the app.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

public final class EncryptedSharedPreferences {
    public enum PrefKeyEncryptionScheme {
        AES256_SIV
    }

    public enum PrefValueEncryptionScheme {
        AES256_GCM
    }

    /**
     * Opens the preferences file for the master key and the two schemes.
     */
    public static SharedPreferences create(Context context, String fileName, MasterKey masterKey,
            PrefKeyEncryptionScheme keyScheme, PrefValueEncryptionScheme valueScheme) {
        // Ignores the key and schemes; the library encrypts keys and values with them.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
