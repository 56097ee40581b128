/*
 * Remembers, for each tag, the UTC day a heartbeat was last sent, in a private SharedPreferences
 * file. formatEntry turns a time into that day string, shouldSend compares it with the stored one,
 * and record stores whatever entry it is given. For shouldSend to match later, the entry passed to
 * record must come from formatEntry.
 */
package heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

/**
 * The day each heartbeat tag was last sent, kept in the app's preferences.
 */
public final class HeartbeatStorage {
    public static final String GLOBAL_TAG = "fire-global";
    public final Executor executor;
    private final SharedPreferences prefs;

    public HeartbeatStorage(Context context, Executor executor) {
        this.prefs = context.getSharedPreferences("heartbeat_storage", Context.MODE_PRIVATE);
        this.executor = executor;
    }

    /**
     * True when no heartbeat with this tag was recorded on the UTC day of millis.
     */
    public boolean shouldSend(String tag, long millis) {
        // A tag that was never recorded reads as null, so its first check is always true.
        return !formatEntry(millis).equals(prefs.getString(tag, null));
    }

    /**
     * The UTC day of millis, e.g. "2026-12-15".
     */
    public String formatEntry(long millis) {
        // A new formatter on each call, because SimpleDateFormat is not safe to share between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        // UTC, so the day boundary does not move with the device's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public synchronized void record(String tag, String entry) {
        // apply writes to disk in the background, while the value in memory is visible to
        // shouldSend at once.
        prefs.edit().putString(tag, entry).apply();
    }
}
