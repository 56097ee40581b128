/*
 * Exercises RequestBuilder as a messaging registration client under Robolectric. setUp sets the
 * app's version to 42 and 4.2, reads the installation id from an InstallationsClient, and fills
 * the builder's fields with the app instance, package metadata, that client, a heartbeat
 * controller, a user agent source and an RPC client. The tests then check the Bundle of common
 * request extras and how sending depends on the installed Play services version, which installGms
 * changes between calls.
 */
package fcm.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import application.AppInstance;
import heartbeat.HeartbeatController;
import heartbeat.HeartbeatStorage;
import installations.InstallationsClient;
import java.security.MessageDigest;
import java.util.Base64;
import lazy.Caching;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rpc.RpcConnection;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderMessagingTest {
    private final RequestBuilder b = new RequestBuilder();
    private Context ctx;
    private String appId;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        PackageInfo app = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        app.versionCode = 42;
        app.versionName = "4.2";
        InstallationsClient installations = new InstallationsClient(new standin.InstallationsServer());
        appId = (String) installations.getId().await();
        // The app name [DEFAULT] is what firebase-app-name-hash is built from: its SHA-1 in
        // URL-safe Base64 without padding.
        b.keySize = new AppInstance("[DEFAULT]", new AppInstance.Options("1:123:android:abc"));
        b.hmacKeySize = new messaging.PackageMetadata(ctx);
        b.variant = installations;
        // Runnable::run as executor runs the heartbeat storage work on the calling thread, so its
        // state is settled when putCommonExtras returns.
        b.hashType = Caching.cached(() -> new HeartbeatController(Caching.cached(() -> new HeartbeatStorage(ctx, Runnable::run))));
        b.tagSize = Caching.cached(() -> new platform.UserAgentSource("fire-android/35", "fcm/25.0.0"));
        b.ivSize = new rpc.RpcClient(ctx, new gms.ServiceMetadata(ctx));
    }

    /**
     * Installs a Play services package with the given version code; installing again with a new
     * code changes the version the builder reads next.
     */
    private void installGms(int versionCode) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = versionCode;
        shadowOf(ctx.getPackageManager()).installPackage(gms);
    }

    private String send(String sender) throws Exception {
        // The task's result is a Bundle, and only its registration_id is returned.
        return ((Bundle) b.sendWithBundle(sender, "*", new Bundle()).await()).getString("registration_id");
    }

    private Throwable sendFailure(String sender) {
        // await wraps a failure in ExecutionException, so the IOException is taken from its cause.
        return assertThrows(java.util.concurrent.ExecutionException.class, () -> send(sender)).getCause();
    }

    @Test
    public void putCommonExtras() throws Exception {
        Bundle first = new Bundle();
        b.putCommonExtras("123", "*", first);
        String hash = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-1").digest("[DEFAULT]".getBytes()));
        // gmsv is 0 because no Play services package is installed yet; cliv is the fcm/25.0.0
        // agent written as fcm-25.0.0, and the two Firebase-Client entries appear because the
        // heartbeat is due on this first call.
        String[][] expected = {{"scope", "*"}, {"sender", "123"}, {"subtype", "123"}, {"gmp_app_id", "1:123:android:abc"},
            {"gmsv", "0"}, {"osv", "35"}, {"app_ver", "42"}, {"app_ver_name", "4.2"}, {"firebase-app-name-hash", hash},
            {"appid", appId}, {"cliv", "fcm-25.0.0"}, {"Firebase-Client-Log-Type", "2"},
            {"Firebase-Client", "fire-android/35 fcm/25.0.0"}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], first.getString(e[0]));
        }
        // The installations auth token starts with the installation id and a dot.
        assertTrue(first.getString("Goog-Firebase-Installations-Auth").startsWith(appId + "."));
        // gmsv is read again while 0; the heartbeat is not due again today.
        installGms(12451000);
        Bundle second = new Bundle();
        b.putCommonExtras("123", "*", second);
        // The version installed after the first call is picked up by the second.
        assertEquals("12451000", second.getString("gmsv"));
        assertFalse(second.containsKey("Firebase-Client-Log-Type") || second.containsKey("Firebase-Client"));
    }

    @Test
    public void sendByPlayServicesVersion() throws Exception {
        // With no Play services package installed, sending fails with MISSING_INSTANCEID_SERVICE.
        assertEquals("java.io.IOException: MISSING_INSTANCEID_SERVICE", sendFailure("123").toString());
        RpcConnection connection = RpcConnection.getInstance(ctx);
        // nextId advances once per request sent through the RPC connection, so comparing it tells
        // which path a send took.
        int before = connection.nextId;
        // At 11999999 registration succeeds without the RPC connection, so nextId stays put; the
        // id begins with the installation id and a colon.
        installGms(11999999);
        String registration = send("123");
        assertTrue(registration.startsWith(appId + ":"));
        assertEquals(before, connection.nextId);
        // From 12000000 the send goes through RpcConnection, taking one id and answering the same
        // registration.
        installGms(12000000);
        assertEquals(registration, send("123"));
        assertEquals(before + 1, connection.nextId);
        // A null sender fails with INVALID_PARAMETERS yet still uses up one RPC id.
        assertEquals("java.io.IOException: INVALID_PARAMETERS", sendFailure(null).toString());
        assertEquals(before + 2, connection.nextId);
    }
}
