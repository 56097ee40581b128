// Stand-in for the minified encrypted preferences of androidx.security. Without the device's key
// store there is no master key to encrypt with, so the values are kept in a private preferences
// file of the app.
package y2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class e_2 implements SharedPreferences {
    public static final String FILE_NAME = "encrypted_share_prefs";
    private final SharedPreferences prefs;

    private e_2(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Opens the preferences for the master key and the two schemes.
     */
    public static e_2 a(Context context, c2.c_2 masterKey, c_2 keyScheme, d_2 valueScheme) {
        return new e_2(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE));
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    @Override
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return prefs.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public Editor edit() {
        return prefs.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
