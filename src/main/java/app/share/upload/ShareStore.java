/*
 * Keeps the share flow's persistent state in one lazily created encrypted SharedPreferences
 * instance: access and refresh tokens, a list of uploaded ids trimmed to the newest 2000, a debug
 * log trimmed to 200 lines, and two alert settings read when posting upload-problem notifications.
 * Every reader and writer goes through getPrefs, which caches the instance in a static volatile
 * field so later calls reuse it whatever context they pass. The list helpers parse the stored JSON
 * array, change a mutable copy and write the whole array back with apply(). notifyUploadProblem
 * falls back to appendDebugLog when posting a notice throws SecurityException.
 */
package app.share.upload;

import app.support.text.TextFormat;

import app.support.util.ListBuilders;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.quavelia.app.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;

public final class ShareStore {
    /**
     * Static and volatile so every caller shares one instance, and a thread reading it outside the
     * lock in getPrefs sees it only once it is fully assigned.
     */
    public static volatile SharedPreferences cachedPrefs;
    public static final ShareStore INSTANCE = new ShareStore();

    public static void notifyUploadProblem(Context context, ShareProblem reason, String fileName) {
        NotificationChannel notificationChannel;
        Intent launchIntentForPackage;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(reason, "reason");
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNull(applicationContext);
        ShareStore shareStore = INSTANCE;
        // Alerts default to on; only an explicit false stored under this key suppresses the
        // notice.
        if (!shareStore.getPrefs(applicationContext).getBoolean("QuaveLiaUploadProblemAlerts", true)) {
            return;
        }
        NotificationManager notificationManager = applicationContext.getSystemService(NotificationManager.class);
        // Without a manager, or with notifications disabled for the app, nothing is posted and
        // nothing is logged.
        if (notificationManager != null && notificationManager.areNotificationsEnabled()) {
            // The channel is created only when absent, so repeated calls do not recreate it.
            if (notificationManager.getNotificationChannel("crossy_upload") == null) {
                notificationChannel = new NotificationChannel("crossy_upload", "Upload problems", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("When something you send doesn't upload");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // File names are only shown when the user opted in.
            if (fileName == null || StringsKt.isBlank(fileName) || !shareStore.getPrefs(applicationContext).getBoolean("QuaveLiaUploadProblemNames", false)) {
                fileName = null;
            }
            // For example "photo.jpg" with names enabled gives "Couldn't upload photo.jpg";
            // otherwise the generic title is used.
            String title = fileName != null ? "Couldn't upload ".concat(fileName) : "Couldn't upload to QuaveLia";
            PendingIntent contentIntent = null;
            launchIntentForPackage = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
            if (launchIntentForPackage != null) {
                // FLAG_IMMUTABLE stops the intent from being altered by whoever fires it, and
                // FLAG_UPDATE_CURRENT refreshes a matching existing PendingIntent; without a
                // launch intent the notice has no tap action.
                contentIntent = PendingIntent.getActivity(applicationContext, 0, launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            Notification notification = new Notification.Builder(applicationContext, "crossy_upload").setSmallIcon(R.drawable.ic_upload_problem).setContentTitle(title).setContentText(reason.getMessage()).setStyle(new Notification.BigTextStyle().bigText(reason.getMessage())).setContentIntent(contentIntent).setAutoCancel(true).build();
            Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
            // With id 0 the tag alone identifies the notice, so a repeat for the same file, or for
            // the same reason when no name is shown, replaces the earlier one instead of stacking;
            // two unnamed TOO_LARGE failures both use tag upload-TOO_LARGE.
            String tag = fileName != null ? "upload-".concat(fileName) : TextFormat.concat("upload-", reason.name());
            try {
                notificationManager.notify(tag, 0, notification);
            } catch (SecurityException e) {
                // A refused post is recorded in the debug log instead of reaching the caller.
                shareStore.appendDebugLog(applicationContext, "Upload problem notice refused: " + e.getMessage());
            }
        }
    }

    public static String getAccessToken(Context context) {
        String token = INSTANCE.getPrefs(context).getString("QuaveLiaShareAccessToken", null);
        // An empty stored token is reported as null, so callers need only one check.
        return (token == null || token.length() <= 0) ? null : token;
    }

    public static void addUploadedId(Context context, String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // Empty ids are ignored, and an id already present leaves the stored list untouched.
        if (id.length() == 0) {
            return;
        }
        List<String> uploadedIds = INSTANCE.getUploadedIds(context);
        List ids = CollectionsKt.toMutableList(uploadedIds);
        if (ids.contains(id)) {
            return;
        }
        ids.add(id);
        // The check runs after the append, so the list is at most one over 2000 when it reaches
        // takeLast.
        if (ids.size() > 2000) {
            // takeLast keeps the newest entries, so 2000 stored ids plus one new id drops only the
            // oldest.
            ids = CollectionsKt.takeLast(ids, 2000);
        }
        // The whole list is rewritten as a JSON array; apply() saves asynchronously.
        INSTANCE.getPrefs(context).edit().putString("QuaveLiaMyUploadedIds", new JSONArray(ids).toString()).apply();
    }

    public static void appendDebugLog(Context context, String message) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        // Each line starts with the current epoch milliseconds and ": ", so it is never empty and
        // survives the empty-entry filter in getDebugLog.
        String line = System.currentTimeMillis() + ": " + message;
        List<String> debugLog = INSTANCE.getDebugLog(context);
        List entries = CollectionsKt.toMutableList(debugLog);
        entries.add(line);
        List trimmed = entries;
        // Lists over 200 lines go through takeLast with a limit of 200 before saving.
        if (entries.size() > 200) {
            trimmed = CollectionsKt.takeLast(entries, 200);
        }
        INSTANCE.getPrefs(context).edit().putString("QuaveLiaShareDebugLog", new JSONArray(trimmed).toString()).apply();
    }

    /**
     * A missing key or unparsable JSON returns an empty list instead of throwing. Empty entries are
     * dropped.
     */
    public List<String> getDebugLog(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String json = getPrefs(context).getString("QuaveLiaShareDebugLog", null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                ListBuilder collected = ListBuilders.newListBuilder();
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String entry = array.optString(i);
                    Intrinsics.checkNotNull(entry);
                    if (entry.length() > 0) {
                        collected.add(entry);
                    }
                }
                // The built list goes back as is; appendDebugLog copies it with toMutableList
                // before adding to it.
                return ListBuilders.build(collected);
            } catch (Exception e) {
            }
        }
        return CollectionsKt.emptyList();
    }

    // Lazily creates the encrypted preferences once, using double-checked locking.
    public SharedPreferences getPrefs(Context context) {
        // Fast path: once set, the cached instance is returned without locking, and the passed
        // context is ignored.
        SharedPreferences prefs = cachedPrefs;
        if (prefs != null) {
            return prefs;
        }
        synchronized (this) {
            prefs = cachedPrefs;
            if (prefs == null) {
                // Only the application context is passed to the key and preference builders; the
                // master key uses AES-256-GCM.
                MasterKey.Builder masterKeyBuilder = new MasterKey.Builder(context.getApplicationContext());
                masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
                MasterKey masterKey = masterKeyBuilder.build();
                // Keys use deterministic AES256_SIV so the same key name always maps to the same
                // stored entry, while values use AES256_GCM.
                SharedPreferences preferences = EncryptedSharedPreferences.create(context.getApplicationContext(), "encrypted_share_prefs", masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                cachedPrefs = preferences;
                return preferences;
            }
        }
        return prefs;
    }

    public void saveTokens(Context context, String accessToken, String refreshToken) {
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        SharedPreferences.Editor editor = getPrefs(context).edit().putString("QuaveLiaShareAccessToken", accessToken);
        // A null or empty refresh token removes any stored one, so an older refresh token is not
        // left beside a new access token; saveTokens(ctx, "a", null) keeps only the access token.
        if (refreshToken == null || refreshToken.length() == 0) {
            editor.remove("QuaveLiaShareRefreshToken");
        } else {
            editor.putString("QuaveLiaShareRefreshToken", refreshToken);
        }
        editor.apply();
    }

    /**
     * Same rules as getDebugLog: bad or missing JSON gives an empty list, and empty entries are skipped.
     */
    public List<String> getUploadedIds(Context context) {
        // Read fresh on every call; addUploadedId relies on it for both the duplicate check and
        // the base list.
        String json = getPrefs(context).getString("QuaveLiaMyUploadedIds", null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                ListBuilder collected = ListBuilders.newListBuilder();
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String entry = array.optString(i);
                    Intrinsics.checkNotNull(entry);
                    if (entry.length() > 0) {
                        collected.add(entry);
                    }
                }
                return ListBuilders.build(collected);
            } catch (Exception e) {
            }
        }
        return CollectionsKt.emptyList();
    }
}
