/*
 * Drives the share-receiving activity under Robolectric against a loopback UploadServer and checks
 * what each share leaves behind: the uploads the server stored, the ids kept in ShareStore,
 * toasts, status lines and problem notifications. setUp starts a server that accepts only the pair
 * access-1/refresh-1 on a free port and points the clipapi.base property at it, so shares reach
 * only that server. Status lines reach the statuses list through the watcher registered with
 * ShareLauncher. Each test saves the tokens it needs, builds an intent, runs the activity until it
 * finishes through share(), then inspects the server's upload map and the app's state.
 */
package com.quavelia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import app.share.upload.ShareProblem;
import app.share.upload.ShareStore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class ShareReceiverActivityTest {
    /**
     * The Robolectric application, which gives the files and cache folders, the notification
     * service and the context ShareStore reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every status line in the order it was reported; lastStatus reads the newest one, and
     * severalFilesUploadInTurnAndCount reads lines by position.
     */
    private final List<String> statuses = new ArrayList<>();
    private UploadServer uploads;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The static cache is emptied so that no preferences object from an earlier test carries
        // over into this one.
        ShareStore.cachedPrefs = null;
        // Only these two tokens count as issued until a refresh adds more, so a test that saves
        // any other access token is refused with 401.
        uploads = new UploadServer("access-1", "refresh-1");
        // Port 0 lets the system pick a free port, which pointAt reads back from the server's
        // address.
        server = uploads.start(0);
        pointAt(server);
        SharedFilesProvider.register();
        ShareLauncher.watchStatus(app, line -> statuses.add(line.toString()));
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("clipapi.base");
    }

    private static void pointAt(HttpServer target) {
        System.setProperty("clipapi.base", "http://127.0.0.1:" + target.getAddress().getPort());
    }

    private ShareReceiverActivity share(Intent intent) {
        // setup() takes the activity through create, start and resume; runUntilFinished lets the
        // share work run out. The assert makes every test fail when the activity does not finish
        // itself.
        ShareReceiverActivity activity = Robolectric.buildActivity(ShareReceiverActivity.class, intent).setup().get();
        ShareLauncher.runUntilFinished(activity);
        assertTrue(activity.isFinishing());
        return activity;
    }

    private Intent shareFiles(File... files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // A file that was never written still gets a URI here, which is how gone.txt reaches
            // the activity as an unreadable item.
            uris.add(SharedFilesProvider.uriFor(file));
        }
        // A null text with a list of URIs gives an intent that carries only the files.
        return ShareLauncher.shareIntent(null, uris);
    }

    private File file(String name, String content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // Writing a name that already exists overwrites it, so a second share in the same test can
        // reuse a.txt.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Notification notification(ShareProblem problem) {
        // Problem notifications are looked up by the tag upload- plus the enum name and id 0; the
        // result is null when none was posted, which the tests use to prove a problem was not
        // notified.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification("upload-" + problem.name(), 0);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        // The request body is read to its end before the reply; the reply length is the byte count
        // of the UTF-8 JSON.
        exchange.getRequestBody().readAllBytes();
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String lastStatus() {
        // Throws IndexOutOfBoundsException if no status line was reported yet.
        return statuses.get(statuses.size() - 1);
    }

    @Test
    public void sharedTextIsUploadedWithRefreshedTokenAndRecorded() {
        // Both tokens are the pair the server issued in setUp, so the refresh before the upload is
        // accepted.
        ShareStore.INSTANCE.saveTokens(app, "access-1", "refresh-1");

        // The spaces around the text are not sent: the stored text is the trimmed string.
        share(ShareLauncher.shareIntent("  hello there  ", new ArrayList<>()));

        // Server ids count stored uploads, so the first upload of a test is clip-1.
        UploadServer.Upload upload = uploads.uploads.get("clip-1");
        assertEquals("hello there", upload.text);
        // The recorded ids are the client id the app sent, followed by the id the server answered.
        assertEquals(Arrays.asList(upload.clientId, "clip-1"), ShareStore.INSTANCE.getUploadedIds(app));
        assertEquals("Added to your clipboard.", ShadowToast.getTextOfLatestToast());
        assertEquals("Added to your clipboard.", lastStatus());
        // The refresh before the upload swapped the signed-in pair for a new one.
        assertNotEquals("access-1", ShareStore.getAccessToken(app));
        assertNotEquals("refresh-1", ShareStore.INSTANCE.getPrefs(app).getString("QuaveLiaShareRefreshToken", null));
    }

    @Test
    public void oneSharedFileIsCopiedUnderItsNameAndSentAsMultipart() throws Exception {
        // With no refresh token saved, the upload has to succeed with access-1 alone.
        ShareStore.INSTANCE.saveTokens(app, "access-1", null);
        File file = file("my notes.txt", "line one\nline two");

        share(shareFiles(file));

        UploadServer.Upload upload = uploads.uploads.get("clip-1");
        assertEquals("my notes.txt", upload.fileName);
        assertEquals("text/plain", upload.mime);
        assertArrayEquals(Files.readAllBytes(file.toPath()), upload.bytes);
        // The only file of the share gets a client id ending in -0.
        assertTrue(upload.clientId.endsWith("-0"));
        // Copies made in the cache folder under the incoming_share_ prefix must all be removed
        // once the share is done.
        assertEquals(0, app.getCacheDir().list((dir, cached) -> cached.startsWith("incoming_share_")).length);
        assertEquals(Arrays.asList(upload.clientId, "clip-1"), ShareStore.INSTANCE.getUploadedIds(app));
        assertEquals("Added to your clipboard.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void severalFilesUploadInTurnAndCount() throws Exception {
        ShareStore.INSTANCE.saveTokens(app, "access-1", null);

        share(shareFiles(file("a.txt", "a"), file("b.txt", "b")));
        // The per-file lines are the third and fourth statuses, one for each file in share order.
        assertEquals(Arrays.asList("Uploading a.txt...", "Uploading b.txt..."), statuses.subList(2, 4));
        assertEquals("a.txt", uploads.uploads.get("clip-1").fileName);
        assertEquals("b.txt", uploads.uploads.get("clip-2").fileName);
        assertEquals("2 items added to your clipboard.", ShadowToast.getTextOfLatestToast());

        // Two items with the same name keep their own content; an unreadable one counts as failed.
        File sameName = new File(app.getFilesDir(), "other/a.txt");
        sameName.getParentFile().mkdirs();
        Files.write(sameName.toPath(), "other".getBytes(StandardCharsets.UTF_8));
        share(shareFiles(file("a.txt", "a"), new File(app.getFilesDir(), "gone.txt"), sameName));
        // The missing gone.txt stores nothing, so the two readable files take clip-3 and clip-4,
        // the numbering going on from the first share's two uploads; the bytes prove each kept its
        // own content despite the shared name.
        assertArrayEquals("a".getBytes(StandardCharsets.UTF_8), uploads.uploads.get("clip-3").bytes);
        assertArrayEquals("other".getBytes(StandardCharsets.UTF_8), uploads.uploads.get("clip-4").bytes);
        // Two successes and one unreadable file give the counted form of the message instead of
        // the plain success text.
        assertEquals("Uploaded 2 item(s); 1 failed.", lastStatus());
    }

    @Test
    public void mixedResultsCountBothAndNotifyTheFirstFailure() throws Exception {
        // A server that takes the first file and refuses the next with 429, then 403, and whose
        // refresh N gives the pair access-N, refresh-N.
        int[] codes = {200, 429, 403};
        // calls[0] counts copy requests and picks the status from codes, so a fourth copy would
        // index past the array; calls[1] counts refreshes.
        int[] calls = {0, 0};
        List<String> bearers = new ArrayList<>();
        HttpServer scripted = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Any refresh token is accepted here; the n-th refresh answers access-n and refresh-n.
        scripted.createContext("/app/refresh", exchange -> {
            int n = ++calls[1];
            answer(exchange, 200, "{\"accessToken\":\"access-" + n + "\",\"refreshToken\":\"refresh-" + n + "\"}");
        });
        scripted.createContext("/app/copy", exchange -> {
            bearers.add(exchange.getRequestHeaders().getFirst("Authorization"));
            // Every copy answers the id s1 whatever its status, so only the one that got 200
            // should be recorded.
            answer(exchange, codes[calls[0]++], "{\"id\":\"s1\"}");
        });
        scripted.start();
        // From here the activity talks to the scripted server; setUp's server keeps running
        // unused, and tearDown still stops it.
        pointAt(scripted);
        ShareStore.INSTANCE.saveTokens(app, "access-0", "refresh-0");
        try {
            share(shareFiles(file("a.txt", "a"), file("b.txt", "b"), file("c.txt", "c")));
        } finally {
            // Stopping in finally keeps the scripted server from outliving a share that throws.
            scripted.stop(0);
        }

        // One refresh up front, then one before each file.
        assertEquals(Arrays.asList("Bearer access-2", "Bearer access-3", "Bearer access-4"), bearers);
        assertEquals("Uploaded 1 item(s); 2 failed.", lastStatus());
        // The 429 on the second file is the first failure and posts DAILY_LIMIT; the 403 that
        // follows posts no NEEDS_APP notification, and no toast is shown for a mixed result.
        assertEquals(ShareProblem.DAILY_LIMIT.getMessage(), notification(ShareProblem.DAILY_LIMIT).extras.getString(Notification.EXTRA_TEXT));
        assertNull(notification(ShareProblem.NEEDS_APP));
        assertEquals(0, ShadowToast.shownToastCount());
        // The id s1 from the one accepted file is kept among the uploaded ids.
        assertTrue(ShareStore.INSTANCE.getUploadedIds(app).contains("s1"));
    }

    @Test
    public void fileOverTheLimitIsRefusedBeforeUpload() throws Exception {
        ShareStore.INSTANCE.saveTokens(app, "access-1", null);
        File big = new File(app.getFilesDir(), "big.bin");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // The length is one byte over 75 MB, counted as 75 × 1024 × 1024; setLength grows the
            // file without writing its content.
            out.setLength(75L * 1024 * 1024 + 1);
        }

        share(shareFiles(big));

        // The file is one byte over the limit yet shows as 75 MB, so the message gives whole
        // megabytes while the check goes by bytes.
        assertEquals("File 75 MB exceeds 75 MB limit.", lastStatus());
        assertNotNull(notification(ShareProblem.TOO_LARGE));
        assertTrue(uploads.uploads.isEmpty());
        assertTrue(ShareStore.INSTANCE.getUploadedIds(app).isEmpty());
    }

    @Test
    public void nothingReadableOrAnotherActionHasNothingToShare() {
        ShareStore.INSTANCE.saveTokens(app, "access-1", null);

        // A send intent with neither text nor streams toasts and posts the UNREADABLE
        // notification.
        share(new Intent(Intent.ACTION_SEND));
        assertEquals("Nothing to share.", ShadowToast.getTextOfLatestToast());
        assertNotNull(notification(ShareProblem.UNREADABLE));

        // Cancelling everything lets the next asserts tell whether the second share posts a
        // notification of its own.
        app.getSystemService(NotificationManager.class).cancelAll();
        share(new Intent(Intent.ACTION_VIEW));
        // A view intent toasts the same message a second time but posts no UNREADABLE
        // notification.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Nothing to share.", ShadowToast.getTextOfLatestToast());
        assertNull(notification(ShareProblem.UNREADABLE));
        assertTrue(uploads.uploads.isEmpty());
    }

    @Test
    public void signedOutStopsBeforeAnyUpload() {
        // No tokens were saved in this test, so the share stops as signed out before any request
        // is stored.
        share(ShareLauncher.shareIntent("hello", new ArrayList<>()));

        String message = ShareProblem.SIGNED_OUT.getMessage();
        assertEquals(message, lastStatus());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNotNull(notification(ShareProblem.SIGNED_OUT));
        assertTrue(uploads.uploads.isEmpty());
        assertTrue(ShareStore.INSTANCE.getUploadedIds(app).isEmpty());
    }

    @Test
    public void refusedTextMapsItsStatusAndKeepsTokensWithoutRefreshToken() {
        // The server never issued not-issued, so the upload is refused; with no refresh token the
        // saved access token stays as it was.
        ShareStore.INSTANCE.saveTokens(app, "not-issued", null);

        share(ShareLauncher.shareIntent("hello", new ArrayList<>()));

        assertEquals(ShareProblem.SIGNED_OUT.getMessage(), lastStatus());
        assertNotNull(notification(ShareProblem.SIGNED_OUT));
        assertEquals("not-issued", ShareStore.getAccessToken(app));
        assertTrue(uploads.uploads.isEmpty());
    }

    @Test
    public void unreachableServerIsOffline() {
        // With the server stopped, the request cannot connect, which maps to OFFLINE and leaves
        // access-1 in place since no refresh got through.
        server.stop(0);
        ShareStore.INSTANCE.saveTokens(app, "access-1", "refresh-1");

        share(ShareLauncher.shareIntent("hello", new ArrayList<>()));

        assertEquals(ShareProblem.OFFLINE.getMessage(), lastStatus());
        assertNotNull(notification(ShareProblem.OFFLINE));
        assertEquals("access-1", ShareStore.getAccessToken(app));
    }
}
