/*
 * Robolectric tests for ShareStore's upload-problem notices, its token storage and the bounded
 * lists it keeps in preferences. setUp clears the static preferences cache so each test reads the
 * preferences of its own fresh application. The notification shadow records every posted notice by
 * tag and id. Options are set by writing booleans straight into the same preferences ShareStore
 * reads.
 */
package app.share.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ShareStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Without this reset, a preferences object cached by an earlier test would outlive that
        // test's application.
        ShareStore.cachedPrefs = null;
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private void setOption(String key, boolean value) {
        // apply is enough because the in-memory preferences change at once and are read back in
        // the same process.
        ShareStore.INSTANCE.getPrefs(app).edit().putBoolean(key, value).apply();
    }

    @Test
    public void problemNoticeKeepsItsChannelAndTagsEachProblem() {
        ShareStore.notifyUploadProblem(app, ShareProblem.TOO_LARGE, "report.pdf");
        // Re-creating the channel with the same id and a new description simulates a user's edit
        // before the second notice.
        NotificationChannel changed = new NotificationChannel("crossy_upload", "Upload problems", NotificationManager.IMPORTANCE_DEFAULT);
        changed.setDescription("changed by the user");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(changed);
        ShareStore.notifyUploadProblem(app, ShareProblem.OFFLINE, null);

        // The channel is made only when it is missing, so the second notice leaves it as it is.
        assertEquals("changed by the user", manager.getNotificationChannel("crossy_upload").getDescription());
        // Without a shown file name, the tag is "upload-" plus the problem name, with id 0.
        Notification notice = notifications.getNotification("upload-TOO_LARGE", 0);
        // Names stay hidden until the user opts in.
        assertEquals("Couldn't upload to QuaveLia", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ShareProblem.TOO_LARGE.getMessage(), notice.extras.getString(Notification.EXTRA_TEXT));
        // Without opted-in names, the notice has no tap action.
        assertNull(notice.contentIntent);
        // There are two distinct tags, one per problem, so the second notice did not replace the
        // first.
        assertEquals(2, notifications.size());
    }

    @Test
    public void optedInNameTagsTheFileAndTapOpensTheApp() {
        // Registers a launcher activity for the app so a launch intent resolves to it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = app.getPackageName();
        main.activityInfo.name = "com.quavelia.app.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, main);
        setOption("QuaveLiaUploadProblemNames", true);

        ShareStore.notifyUploadProblem(app, ShareProblem.FAILED, "report.pdf");

        // With names on, the tag uses the file name instead of the problem, as in
        // upload-report.pdf.
        Notification notice = notifications.getNotification("upload-report.pdf", 0);
        assertEquals("Couldn't upload report.pdf", notice.extras.getString(Notification.EXTRA_TITLE));
        Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("com.quavelia.app.MainActivity", opened.getComponent().getClassName());
    }

    @Test
    public void noNoticeWhenAlertsAreOff() {
        // Alerts are on unless set, as the first test shows, so this test switches them off
        // explicitly.
        setOption("QuaveLiaUploadProblemAlerts", false);

        ShareStore.notifyUploadProblem(app, ShareProblem.FAILED, null);

        assertEquals(0, notifications.size());
    }

    @Test
    public void tokensAreKeptInTheEncryptedPreferences() {
        ShareStore.INSTANCE.saveTokens(app, "access", "refresh");
        assertEquals("access", ShareStore.getAccessToken(app));
        assertEquals("refresh", ShareStore.INSTANCE.getPrefs(app).getString("QuaveLiaShareRefreshToken", null));

        // An empty access token and a null refresh token clear both: the access token reads as
        // null, and the refresh key is removed rather than stored as empty.
        ShareStore.INSTANCE.saveTokens(app, "", null);
        assertNull(ShareStore.getAccessToken(app));
        assertTrue(!ShareStore.INSTANCE.getPrefs(app).contains("QuaveLiaShareRefreshToken"));
    }

    @Test
    public void uploadedIdsSkipRepeatsAndKeepTheNewest2000() {
        // 2001 ids, id-0 to id-2000, which is one more than the 2000 that are kept.
        for (int i = 0; i <= 2000; i++) {
            ShareStore.addUploadedId(app, "id-" + i);
        }
        // A repeat of the newest id and an empty id are both ignored, so the count stays at 2000.
        ShareStore.addUploadedId(app, "id-2000");
        ShareStore.addUploadedId(app, "");

        List<String> ids = ShareStore.INSTANCE.getUploadedIds(app);
        assertEquals(2000, ids.size());
        // The oldest id, id-0, was dropped; the list runs oldest first.
        assertEquals("id-1", ids.get(0));
        assertEquals("id-2000", ids.get(1999));
    }

    @Test
    public void debugLogKeepsTheNewest200Lines() {
        for (int i = 0; i <= 200; i++) {
            // 201 lines, one more than the 200 that are kept.
            ShareStore.appendDebugLog(app, "line " + i);
        }

        List<String> log = ShareStore.INSTANCE.getDebugLog(app);
        assertEquals(200, log.size());
        assertTrue(log.get(0).endsWith(": line 1"));
        // Each stored line is a run of digits, a colon and a space, then the logged text.
        assertTrue(log.get(199).matches("\\d+: line 200"));
    }

    @Test
    public void unreadableStoredListsReadAsEmpty() {
        // A stored value that is not JSON reads back as an empty list instead of throwing.
        ShareStore.INSTANCE.getPrefs(app).edit().putString("QuaveLiaMyUploadedIds", "not json").apply();

        assertTrue(ShareStore.INSTANCE.getUploadedIds(app).isEmpty());
    }
}
